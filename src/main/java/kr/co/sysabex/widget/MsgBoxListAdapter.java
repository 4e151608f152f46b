package kr.co.sysabex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.sysabex.MainActivity;
import kr.co.sysabex.R;
import kr.co.sysabex.util.Trace;

import org.json.JSONObject;

/**
 * Adapter whose rows and header stay in step through notifyDataSetChanged; all state that must
 * survive redraws lives on the Msg objects, not on the views.
 */
public class MsgBoxListAdapter extends ArrayAdapter<Msg> {

    private static final String TAG = "MsgBoxListAdapter"; 
    /**
     * Backing list read by getCount, the selection loops and deletion; the constructor stores the
     * same list that ArrayAdapter's getItem reads.
     */
    List<Msg>  mList;
    LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Working copy of the message text for the row being bound. It is reassigned on every getView
     * call, so it only holds a value within one bind.
     */
    private String modMessage;
    boolean editMode = false;
    private transient PMS pms = null;
    /**
     * Digits taken after the #phoneNumber= marker for the row being bound; it is reset to empty on
     * every bind.
     */
    private String phoneNumber;
    
    /**
     * Set only when the link button is clicked, from the text of that row's msgLink view.
     */
    private String linkurl;
    
    
    Pattern pattern = Pattern.compile(
    							     "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
    							     + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
    							     + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
    							     Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    

    public MsgBoxListAdapter(Context context, int resource, List<Msg> objects) {
        super(context, resource, objects);
        mList = objects;
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
    	public ImageView msgReadYn;
        public TextView msgTitle;
        public TextView msgRegDate;
        public TextView msgContent;
        public TextView msgContentDetail;
        public LinearLayout linkLayout;
        public LinearLayout videoLayout;
        public LinearLayout callSmsLayout;
        public LinearLayout list_detailLayout;
        public ImageView list_detail;
        public LinearLayout msgContentDetailLayout;
        public CheckBox msgCheck;
        public LinearLayout msg_list_item_Layout;
        public TextView btnCall;
        public TextView btnSMS;
        public TextView btnLink;
        public TextView btnVideo;
        public TextView msgLink;
    }
    
    public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

    public void setMListArray(List<Msg> objects) {
        mList = objects;
    }	

	//푸쉬메시지 전체선택, 전체해제
    public void selectAllPushMessages(boolean allSelect) {

    	if (this.mList != null && this.mList.size() > 0) {
			 for (ListIterator<Msg> listIterator = this.mList.listIterator(); listIterator.hasNext();) {
				 Msg msg = listIterator.next();
				 if(allSelect){
					 msg.map3 = "v";
				 }else{
					 msg.map3 = "";				 
				 }
			 }
        }
        
    	 this.notifyDataSetChanged();
    }

  //--- 선택된 푸시메시지 삭제 ---
    public void deleteSelectedItems() {
    	 // The PMS instance is fetched on each call and kept in the field; it is used below to
    	 // delete each selected message id.
    	 pms = PMS.getInstance(MainActivity.context, "YOUR_PMS_APP_ID");
          if (this.mList != null && this.mList.size() > 0) {
              //현재 푸시메시지아이디 리스트
              ListIterator<Msg> listIterator = this.mList.listIterator();
              ListIterator<Msg> msgIdListIterator = this.mList.listIterator();
              ArrayList<String> msgIdList = new ArrayList<String>();
               // The ids are copied before anything is removed, so msgIdList.get(position) still lines
               // up with the position in the list as it was before deletion. position advances for every
               // item, removed or not.
               while(msgIdListIterator.hasNext()){
            		Msg item = msgIdListIterator.next();
            		msgIdList.add(item.msgId);
               }
      	
     		  //푸시메시지 삭제 
          	int position=0;
              while( listIterator.hasNext() ) {
              	Msg msg = listIterator.next();
            	  // Any non-empty map3 counts as selected here, which is broader than the header
            	  // count in getView, where only "v" counts.
            	  if(msg.map3.isEmpty() == false){
            		  //푸쉬메시지 삭제
            		  pms.deleteMsgId(msgIdList.get(position));
                 	 // Removing through the iterator keeps the walk valid while the list shrinks,
                 	 // which a direct mList.remove inside this loop would not.
                 	 listIterator.remove();
            	 }
            	 
             	position++;	 
               }
         }
        // Runs even when the list is empty, so the header is recalculated after every delete call.
        this.notifyDataSetChanged();
    }  
	
    /**
     * Appends without notifying; the caller must call notifyDataSetChanged for the new row to
     * show.
     */
    public void addMListArray(Msg objects) {
    	mList.add(objects);
    }
    
    @Override
    public int getCount() {
        // Counts mList, so the list passed to setMListArray or grown by addMListArray sets the
        // number of rows.
        return mList.size();  // 전체 아이템 갯수
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder = null;

      
        if (itemView == null) {
        	// A null parent means the inflated row takes no layout params from the ListView.
        	itemView = mLayoutInflater.inflate(R.layout.msg_list_item, null);
 
            viewHolder = new ViewHolder();
            
            viewHolder.msgReadYn = (ImageView) itemView.findViewById(R.id.msgReadYn);
            viewHolder.msgTitle = (TextView) itemView.findViewById(R.id.msgTitle);
            viewHolder.msgRegDate = (TextView) itemView.findViewById(R.id.msgRegDate);
            viewHolder.msgContent = (TextView) itemView.findViewById(R.id.msgContent);
            viewHolder.msgCheck = (CheckBox) itemView.findViewById(R.id.msgCheck);
            viewHolder.msgContentDetail = (TextView) itemView.findViewById(R.id.msgContentDetail);
            viewHolder.msgContentDetailLayout = (LinearLayout) itemView.findViewById(R.id.msgContentDetailLayout);
            viewHolder.list_detail = (ImageView) itemView.findViewById(R.id.list_detail);
            viewHolder.list_detailLayout = (LinearLayout) itemView.findViewById(R.id.list_detailLayout);
            viewHolder.msg_list_item_Layout = (LinearLayout) itemView.findViewById(R.id.msg_list_item_Layout);
            viewHolder.callSmsLayout = (LinearLayout) itemView.findViewById(R.id.callSmsLayout);
            viewHolder.btnCall = (TextView) itemView.findViewById(R.id.btnCall);
            viewHolder.btnSMS = (TextView) itemView.findViewById(R.id.btnSMS);
            viewHolder.videoLayout = (LinearLayout) itemView.findViewById(R.id.videoLayout);
            viewHolder.btnVideo = (TextView) itemView.findViewById(R.id.btnVideo);  
            
            viewHolder.linkLayout = (LinearLayout) itemView.findViewById(R.id.linkLayout);
            viewHolder.btnLink = (TextView) itemView.findViewById(R.id.btnLink); 
            viewHolder.msgLink = (TextView) itemView.findViewById(R.id.msgLink); 

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        
        //숨김 메시지 초기화
        viewHolder.callSmsLayout.setVisibility(View.GONE);
        viewHolder.videoLayout.setVisibility(View.GONE);
        viewHolder.linkLayout.setVisibility(View.GONE);
        
        
        Msg msg = getItem(position);
        
        
        // Final copy so the click listeners can reach this row's views.
        final ViewHolder finalHolder = viewHolder;
        //표시할 메시지 날짜형식
        String msgRegDate = msg.regDate.substring(0, 4) + "." + msg.regDate.substring(4, 6) + "." + msg.regDate.substring(6, 8) + " " + msg.regDate.substring(8, 10) + ":"  + msg.regDate.substring(10, 12);

        //읽음 여부 아이콘
        if(msg.readYn.equals("N")){
        	viewHolder.msgReadYn.setBackgroundResource(R.drawable.msg_close);
        } else{
        	viewHolder.msgReadYn.setBackgroundResource(R.drawable.msg_open);
        }
            
        // Row highlight and checkbox follow map3, so a recycled view never keeps another message's
        // selection; map3 must not be null.
        if(msg.map3.isEmpty() == true){		
            viewHolder.msgCheck.setChecked(false);       	
        	viewHolder.msg_list_item_Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));	
        }else if(msg.map3.isEmpty() == false){
            viewHolder.msgCheck.setChecked(true);       
        	viewHolder.msg_list_item_Layout.setBackgroundColor(Color.parseColor("#f1f5f8"));
        }
        

    	modMessage = msg.msgText;
    	phoneNumber = "";
    	if(modMessage != null ){
	    	if(modMessage.indexOf("#phoneNumber=") > -1){
    	        // p1 points just after the marker. For "Call #phoneNumber=0212345678 now", the
    	        // digit run "0212345678" is kept and the text becomes "Call  now".
    	        int p1 = modMessage.indexOf("#phoneNumber=") + "#phoneNumber=".length();
    	        String phoneNum = modMessage.substring(p1,modMessage.length());
    	        
    	        byte[] bytes = phoneNum.getBytes();    
    	        
    			int len = 0;
    			for (int i = 0; i < bytes.length; i++) {
    				// Counts the leading ASCII digit bytes and stops at the first byte that is not
    				// a digit. A digit is one byte and one char, so len can also be used as a char
    				// offset when the marker and digits are cut out below.
    				if (!(bytes[i] < '0' || bytes[i] > '9')) {
    					len++;
    				} else {
    					break;
    				}
    			}
    			
    			phoneNumber = new String(bytes, 0, len);		
    			
    			Log.d("sysabex", "phoneNumber ================= " + phoneNumber);
    			
    			int p2 = modMessage.length();
    			p1 = modMessage.indexOf("#phoneNumber=");
    			modMessage = modMessage.substring(0,p1) + modMessage.substring(p1 + "#phoneNumber=".length()+len, p2);
    			
    			// The number is stored on the Msg, because the call and SMS listeners read
    			// msg.map1 when they are clicked, not this field.
    			msg.map1 = phoneNumber;
    			if(!"".equals(phoneNumber) && phoneNumber != null){
    				viewHolder.callSmsLayout.setVisibility(View.VISIBLE);
    			}else{
    				viewHolder.callSmsLayout.setVisibility(View.GONE);
    			}
	    	}
	    	
	     	if(modMessage.indexOf("***!") > -1){
    	    	try {
    	    		String[] result;
    	    		// The digit string is put at both ends because String.split drops trailing
    	    		// empty pieces. For "A***!B***!", the pieces come out as "XA", "B", "X", where
    	    		// X is the padding. Joining pieces 0 and 2 and stripping the padding gives
    	    		// "A", and the middle part B is dropped. With only one marker there is no
    	    		// piece 2, the exception is swallowed and the text is left unchanged.
    	    		String input = "8478172983" + modMessage + "8478172983"; 
    	    		
    	    		result = input.split("\\*\\*\\*!"); // 배열로 만들기
    	    		modMessage = result [0] + result[2]; 
    	    		modMessage = modMessage.replaceAll("8478172983", "");
    	    	} catch (Exception e) {
    	    	}
    		}	

	     	if(modMessage.indexOf("***~") > -1){
    	    	try {
    	    		String[] result;
    	    		String input = modMessage;
    	    		
    	    		// Padded the same way as the ***! case, so a marker at either end still gives
    	    		// three pieces.
    	    		input = "8478172983" + input + "8478172983"; 
    	    		
    	    		result = input.split("\\*\\*\\*~"); // 배열로 만들기
    	    		modMessage = result [0] + result[2]; 
    	    		modMessage = modMessage.replaceAll("#", "");
    	    		modMessage = modMessage.replaceAll("8478172983", "");
    	    		// The middle piece between the two ***~ markers becomes the link button's
    	    		// text, and '#' is removed from the text left around it.
    	    		viewHolder.msgLink.setText(result [1]);
    	    		viewHolder.linkLayout.setVisibility(View.VISIBLE);
    	    	} catch (Exception e) {
    	    	}
    		}
     	}
     	
     	viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {
	    	    	Log.d("sysabex", "tel ================= " + msg.map1);
		    		// ACTION_DIAL only opens the dialer with the number filled in; it does not
		    		// place the call.
		    		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+msg.map1));
		    		parent.getContext().startActivity(intent);
	    	    }
	    	});
	    	viewHolder.btnSMS.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {
	    	    	Log.d("sysabex", "sms ================= " + msg.map1);
		    		Intent intent=new Intent(Intent.ACTION_VIEW);
		    		intent.setData(Uri.parse("sms:"+msg.map1));

		    		parent.getContext().startActivity(intent);		
	    	    }
	    	});
	    	// Built fresh for each bind: the match loop below adds one prefix per URL turned into
	    	// a link, in order, and the transform filter reads them back by position.
	    	final ArrayList<String> prefixes = new ArrayList<String>();
	    	
	    	viewHolder.btnLink.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {				
    	    		linkurl = finalHolder.msgLink.getText().toString();
    	    		// The whole text of the link view is appended after "action?" as the query
    	    		// part of the custom scheme address.
    	    		String actionUrl = "krcomeritzfiresag://action?" + linkurl;
    	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
    	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    		parent.getContext().startActivity(intent);	
	    	    }
	    	});
	   
        //정상 메시지 출력
        viewHolder.msgTitle.setText(msg.pushTitle);
        viewHolder.msgRegDate.setText(msgRegDate);
        viewHolder.msgContent.setText(msg.pushMsg);
        viewHolder.msgContentDetail.setText(modMessage);
 
        // Only rows whose map2 is "open" run the URL rewriting and linking; collapsed rows hide
        // the detail area and show the "open" arrow.
        if(!"open".equals(msg.map2)){
	        viewHolder.msgContentDetailLayout.setVisibility(View.GONE);
	        viewHolder.list_detail.setImageResource(R.drawable.list_open);
	    }else{
	    	Boolean changeBtn = true;
	    	//http 링크치환
	        Log.e("msgUrlLin", " => 최초 결과" + modMessage);
			final Matcher m = pattern.matcher(modMessage != null ? modMessage : "");
	        StringBuffer sb = new StringBuffer();
	        while (m.find()) {
	        	if (m.group().startsWith("#")) {
	        		prefixes.add("#");
	        		Log.e("msgUrlLin", m.group()+ " => #를 로 치환 실행");
	        		m.appendReplacement(sb, Matcher.quoteReplacement((m.group()).substring(1)));	
	        	}else if(m.group().startsWith("!") && changeBtn){
	        		changeBtn = false;
	        		Log.e("msgUrlLin", m.group()+ " => !를 버튼으로 치환 시작");
	        		// The '!' is replaced by '#' in the inappview address that the button opens.
	        		final String videoUrl = "inappview://?url=" + "#" + m.group().substring(1);
	        		
	        		viewHolder.videoLayout.setVisibility(View.VISIBLE);
	        		
	        		viewHolder.btnVideo.setOnClickListener(new View.OnClickListener() {
	    	    	    @Override
	    	    	    public void onClick(View v) {
	    	    	    	
	    	    	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
	    	    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    	    	parent.getContext().startActivity(intent);			
	    	    	    }
	    	    	});
	        		m.appendReplacement(sb, "");
	        	} else {	
	        		prefixes.add("");
	        		Log.e("msgUrlLin", m.group()+ " => #를 로 치환 안함");
	                // Any other match keeps its leading character, such as a space, minus any '#'
	                // inside it, and records an empty prefix.
	                m.appendReplacement(sb, Matcher.quoteReplacement((m.group()).replace("#", "")));
	        	}
	        }
	        m.appendTail(sb);
	        String linkStr = sb.toString();
	        Log.e("msgUrlLin", " => 마지막 결과" + linkStr);
    
	        viewHolder.msgContentDetail.setText(linkStr);
	 
	        // Email addresses and phone numbers become links with Linkify's standard handlers.
	        Linkify.addLinks(viewHolder.msgContentDetail, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	        //모든 링크 클릭 가능 설정
	        viewHolder.msgContentDetail.setMovementMethod(LinkMovementMethod.getInstance());
	        Log.e("msgUrlLin", "start");

	        //커스텀 프로토콜 - 각 링크의 접두어는 prefixes에 순서대로 저장된다.
	        android.text.util.Linkify.TransformFilter transformFilter = new android.text.util.Linkify.TransformFilter() {

	        	// Counter shared by all calls on this filter. The n-th URL that Linkify finds
	        	// takes the n-th entry in prefixes, so the URLs found here must match the ones
	        	// counted in the loop above.
	        	int index = -1;
	            @Override
	            public String transformUrl(final Matcher match, String url) {
	            
	            	index++;
	            	
	            	String resultUrl = url.trim();
	            	String attachUrl = prefixes.get(index);
	            	
	            	String newUrl = attachUrl + resultUrl;
	            	Log.e("msgUrlLin", "transformUrl return [" + newUrl + "]");
	                return "inappview://?url=" + newUrl;
	            }
	            
	        };	
	        
	    	android.text.util.Linkify.MatchFilter matchFilter = new android.text.util.Linkify.MatchFilter() {

	    	    @Override
	    	    public boolean acceptMatch(CharSequence s, int start, int end) {
	    	        // Accepts every match, so each one uses up exactly one prefixes entry.
	    	        return true;
	    	    }
	    	};
	 
	        Linkify.addLinks(viewHolder.msgContentDetail, pattern, "", matchFilter, transformFilter);
	        
	        viewHolder.msgContentDetailLayout.setVisibility(View.VISIBLE);
	        viewHolder.list_detail.setImageResource(R.drawable.list_close);
	    }
	    
        ImageView list_detail = (ImageView) itemView.findViewById(R.id.list_detail);
        LinearLayout list_detailLayout = (LinearLayout) itemView.findViewById(R.id.list_detailLayout);
        CheckBox msgCheck = (CheckBox) itemView.findViewById(R.id.msgCheck);
        
        LinearLayout normalCnt;
        LinearLayout deleteCnt;
        
        Button msgDel;
        Button msgAll;
        TextView allMsgCount;
        TextView deleteMsgCount;
        // The header controls are outside the row, so they are looked up in the view that contains
        // the list.
        View viewParent = (View) parent.getParent();
        msgDel = (Button) viewParent.findViewById(R.id.msg_del);
        msgAll = (Button) viewParent.findViewById(R.id.msg_all);
        
        normalCnt = (LinearLayout) viewParent.findViewById(R.id.nomalCnt);
        deleteCnt= (LinearLayout) viewParent.findViewById(R.id.deleteCnt);
        allMsgCount = (TextView) viewParent.findViewById(R.id.allMsgCount);
        deleteMsgCount = (TextView) viewParent.findViewById(R.id.deleteMsgCount);
       
       		  int chkCnt = 0;
              if (this.mList != null && this.mList.size() > 0) {
            	  for (ListIterator<Msg> listIterator = this.mList.listIterator(); listIterator.hasNext();) {
            		  Msg item = listIterator.next();
            		  // Only exactly "v" is counted here.
            		  if( "v".equals(item.map3) ){
            			  chkCnt++;
            		  }
            	  }
                    // When nothing is selected, the header goes back to its normal state.
                    if( chkCnt == 0 ){
                         msgDel.setVisibility(View.INVISIBLE);
                         msgAll.setBackgroundResource(R.drawable.check);
                         msgAll.setText("전체");

                         normalCnt.setVisibility(View.VISIBLE);
                         deleteCnt.setVisibility(View.GONE);
                         
                   	}else if( chkCnt == Integer.parseInt(allMsgCount.getText().toString()) ){
       	        		msgAll.setText("취소");
       	        		msgDel.setVisibility(View.VISIBLE);
       	        		msgAll.setBackgroundResource(R.drawable.check_on);
       	        		
       	        		normalCnt.setVisibility(View.GONE);
       	        		deleteCnt.setVisibility(View.VISIBLE);
       	        		deleteMsgCount.setText(allMsgCount.getText().toString() + "/");
       	        	}else{
       	        	  	msgDel.setVisibility(View.VISIBLE);
       	        		
       	        		normalCnt.setVisibility(View.GONE);
       	        		deleteCnt.setVisibility(View.VISIBLE);
       	        		// With some but not all selected, the count shows as "n/", for example
       	        		// "3/".
       	        		deleteMsgCount.setText(chkCnt + "/");
       	        	}
          }

        
        list_detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ImageView list_detail = (ImageView) v.findViewById(R.id.list_detail);
            	// Expanding an unread message sends a ReadMsg request. When it answers, the
            	// message is marked read and the list is redrawn, which changes the icon.
            	if(msg!=null){
                    if(!"open".equals(msg.map2)){
                    	msg.map2 = "open";
                        if(msg.readYn.equals("N")){
                        	new ReadMsg(parent.getContext()).request(msg.msgGrpCd, msg.userMsgId, msg.userMsgId, new APIManager.APICallback() {
                               @Override
                               public void response(String code, JSONObject json) {
                            	   Trace.d(TAG, "s : " + json.toString());
                                      msg.readYn="Y";

                                      MsgBoxListAdapter.this.notifyDataSetChanged();
                               }
                        	});
                        }
                    }else{
                    	// Collapsing only clears map2; the redraw that follows hides the detail
                    	// area.
                    	msg.map2 = "";
                    }
                }   
            	MsgBoxListAdapter.this.notifyDataSetChanged();    
            }
        });
        
        msgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                
            	CheckBox checkBox = (CheckBox) v.findViewById(R.id.msgCheck);
            	
            	if(msg!=null){
                    // Toggles map3 between "v" and empty. The background is set at once, and the
                    // redraw then sets it again from map3 and recounts the header.
                    if(msg.map3.isEmpty()){
                    	msg.map3 = "v";
                    	if(checkBox!=null)
                    	{
                    		checkBox.setChecked(true);
                    	}
                    	finalHolder.msg_list_item_Layout.setBackgroundColor(Color.parseColor("#f1f5f8"));
                    }else{
                    	msg.map3 = "";
                    	if(checkBox!=null)
                    	{
                    		checkBox.setChecked(false);
                    	} 
                    	finalHolder.msg_list_item_Layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                	MsgBoxListAdapter.this.notifyDataSetChanged(); 
                }   
            }
        });

        return itemView;
    }
}
