package kr.co.sysabex.msgBox;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.bean.Msg;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysabex.R;
import kr.co.sysabex.widget.MsgBoxListAdapter;

/** The message box: the push messages stored by PMS in a list, with select-all and delete. */
public class MsgBoxListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box_list);

        final List<Msg> list = new ArrayList<>();
        // Page 1 with Integer.MAX_VALUE rows fetches every stored message at once.
        Cursor cursor = PMS.getInstance(this).selectMsgList(1, Integer.MAX_VALUE);
        while (cursor.moveToNext()) {
            Msg msg = new Msg(cursor);
            msg.map2 = ""; // the adapter keeps "open" here
            msg.map3 = ""; // and "v" (selected) here
            list.add(msg);
        }
        // Closed only after every row is copied into a Msg.
        cursor.close();

        final TextView allMsgCount = findViewById(R.id.allMsgCount);
        allMsgCount.setText(String.valueOf(list.size()));
        final MsgBoxListAdapter adapter = new MsgBoxListAdapter(this, R.layout.msg_list_item, list);
        ((ListView) findViewById(R.id.msg_list)).setAdapter(adapter);

        final Button msgAll = findViewById(R.id.msg_all);
        // The label decides: "전체" selects all, and any other label passes false.
        msgAll.setOnClickListener(v -> adapter.selectAllPushMessages("전체".contentEquals(msgAll.getText())));
        findViewById(R.id.msg_del).setOnClickListener(v -> {
            adapter.deleteSelectedItems();
            // The count reads list.size(), so it changes only if the adapter deletes from this
            // same list.
            allMsgCount.setText(String.valueOf(list.size()));
        });
    }
}
