/*
 * Binds a list of string maps, one per result-log entry, to rows of a list view. Each row shows
 * the installed app's icon when its package is found, a numbered label, a status icon and text
 * chosen by whether one map value is empty, and a toggle whose selected state mirrors another map
 * value. View and string ids are looked up at run time through the activity's getResourceId with
 * keys from the decoder helpers. The adapter reads the activity's maps directly and can write
 * defaults into them, so that list is the only state.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.BannerSlotManager;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;

import java.util.List;
import java.util.Map;

final class ResultLogAdapter extends ArrayAdapter<Map<String,String>> {
  LayoutInflater inflater ;
  Context context ;
  List<Map<String,String>> items ;
  int layoutResId ;
  final ResultLogActivity activity ;

  public ResultLogAdapter ( 
      ResultLogActivity activity ,
      Context context , 
      int resourceId , 
      List<Map<String,String>> items 
      ) {
    // The base adapter gets no list, and getItem and getCount below serve rows from items, so
    // calling add or remove on the ArrayAdapter itself would not change what is shown.
    super ( context , resourceId ) ;

    this.activity = activity ;
    this.context = context ;
    // The inflater is fetched once here and reused for every new row in getView.
    this.inflater = (LayoutInflater) this.context.getSystemService ( ExtraKeyDecoder.getResourceKey ( "" ) ) ;
    this.items = items ;
    this.layoutResId = resourceId ;
  }

  @Override
  public Map<String,String> getItem(int position) {
    return items.get ( position );
  }

  @Override
  public long getItemId(int position) {
    // The row position is used as the id, so ids shift when items are removed or reordered.
    return position ;
  }

  @Override
  public int getCount() {
    return items.size () ;
  }

  @Override
  public View getView ( int position, View convertView, ViewGroup parent ) {
    // A recycled row is reused as is, and only a null convertView is inflated, with attachToRoot
    // false so the list view attaches the row itself.
    if ( convertView == null) {
      convertView = inflater.inflate ( layoutResId , parent , false ) ;
    }

    Map<String,String> map = getItem ( position ) ;

    // All icon and text binding sits in one try, so any exception is only printed and the row
    // keeps whatever a recycled view showed before, while the toggle set-up after the try still
    // runs.
    try {
      int i = this.activity.getResourceId ( BannerSlotManager.unscramble ( "" ) , ExtraKeyDecoder.getResourceKey ( "" ) ) ;
      ImageView icon = (ImageView) convertView.findViewById ( i ) ;
      
      String packageName = map.get ( BannerSlotManager.unscramble ( "" ) ) ;
      
      PackageManager packageManager = this.activity.getApplicationContext().getPackageManager() ;
      Drawable appIcon = null ;
      try {
        PackageInfo packageInfo = packageManager.getPackageInfo ( packageName , 0 ) ;
        appIcon = packageInfo.applicationInfo.loadIcon ( this.activity.getApplicationContext().getPackageManager() ) ;
      } catch ( PackageManager.NameNotFoundException e ) {
        // no longer installed: the row shows no icon
      }

      // Called on both paths, so a reused row never keeps the previous entry's icon, and a null
      // appIcon clears the background.
      icon.setBackgroundDrawable ( appIcon ) ;

      i = this.activity.getResourceId ( ExtraKeyDecoder.getResourceKey ( "" ) , BannerSlotManager.unscramble ( "" ) ) ;
      TextView appname = (TextView) convertView.findViewById ( i ) ;
      // The label is the one-based position, a separator string and a name from the map; for
      // example, position 2 shows as "3" followed by the separator and the name.
      String str = ( position + 1 ) + ExtraKeyDecoder.getResourceKey ( "" ) + map.get ( BannerSlotManager.unscramble ( "" ) ) ;
      appname.setText ( str ) ;

      str = map.get ( ExtraKeyDecoder.getResourceKey ( "" ) ) ;
      
      if ( Global.debug )
        Log.d ( ResultLogActivity.TAG , BannerSlotManager.unscramble ( "" ) + str ) ;

      i = this.activity.getResourceId ( ExtraKeyDecoder.getResourceKey ( "" ) , BannerSlotManager.unscramble ( "" ) ) ;
      ImageView fileIcon = (ImageView) convertView.findViewById ( i ) ;

      // An empty value picks the first branch, which shows one icon and, when a detection name is
      // present, a string-resource prefix plus the name passed through
      // CommonUtil.convertVirusName. Any other value, null included, shows the other icon and a
      // fixed string resource.
      if ( "".equals ( str ) ) {
        Drawable drawable = ResultLogActivity.loadDrawable ( getClass () , ExtraKeyDecoder.getResourceKey ( "" ) ) ;

        fileIcon.setBackgroundDrawable ( drawable ) ;
        i = this.activity.getResourceId ( BannerSlotManager.unscramble ( "" ) , ExtraKeyDecoder.getResourceKey ( "" ) ) ;

        TextView filename = (TextView) convertView.findViewById ( i ) ;
        str = map.get ( BannerSlotManager.unscramble ( "" ) ) ;
        // Cleared first, so a reused row shows no name when this entry has none.
        filename.setText ( "" ) ;

        if ( str != null && !str.equals ( "" ) ) {
          if ( Global.debug )
            Log.d ( ResultLogActivity.TAG , ExtraKeyDecoder.getResourceKey ( "" ) + str ) ;

          str = CommonUtil.convertVirusName(str) ;
            
          i = this.activity.getResourceId ( BannerSlotManager.unscramble ( "" ) , ExtraKeyDecoder.getResourceKey ( "" ) ) ;
          String virus_name = activity.getString ( i ) ;
          filename.setText ( virus_name + str ) ;
        }
      } else {
        Drawable drawable = ResultLogActivity.loadDrawable ( getClass () , BannerSlotManager.unscramble ( "" ) ) ;

        fileIcon.setBackgroundDrawable ( drawable ) ;
        i = this.activity.getResourceId ( ExtraKeyDecoder.getResourceKey ( "" ) , BannerSlotManager.unscramble ( "" ) ) ;

        TextView filename = (TextView) convertView.findViewById ( i ) ;
        int j = this.activity.getResourceId ( ExtraKeyDecoder.getResourceKey ( "" ) , BannerSlotManager.unscramble ( "" ) ) ;
        filename.setText(activity.getString(j));
      }

    } catch (Exception e) {
      e.printStackTrace () ;
    }

    // Done outside the try, so the toggle is wired even when the row content failed to bind.
    int toggleId = this.activity.getResourceId ( ExtraKeyDecoder.getResourceKey ( "" ) , BannerSlotManager.unscramble ( "" ) ) ;
    ImageButton toggle = (ImageButton) convertView.findViewById ( toggleId ) ;

    // The tag carries this row's position for the click listener, and setOnClickListener replaces
    // the listener left from the row's earlier use.
    toggle.setTag ( new Integer ( position ) ) ;
    toggle.setOnClickListener ( new ItemToggleClickListener ( this ) ) ;

    // A default is written into the shared map when a key is missing, so showing a row can change
    // the list that the activity holds.
    if ( map.get ( ExtraKeyDecoder.getResourceKey ( "" ) ) == null )
      map.put ( BannerSlotManager.unscramble ( "" ) , ExtraKeyDecoder.getResourceKey ( "" ) ) ;

    // The toggle is selected exactly when the stored value equals the empty string.
    toggle.setSelected ( map.get ( BannerSlotManager.unscramble ( "" ) ).equals ( "" ) ) ;
    
    return convertView ;
  }
}
