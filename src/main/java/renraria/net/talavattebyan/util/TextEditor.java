/*
 * Returns text reshaped by ArabicUtilities.reshape when the preference under key_fasriSupport
 * holds "2". Otherwise the text comes back unchanged, including when the preference is unset and
 * the default "1" applies. getStringForReshape first loads a string resource by id, while
 * getStringForReshape1 takes the text directly. A stored value that is not an integer makes
 * parseInt throw NumberFormatException.
 */
package renraria.net.talavattebyan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import renraria.net.talavattebyan.R;

public class TextEditor {
	public static String getStringForReshape(Context context, int id){
		String str_text = context.getString(id);
	     SharedPreferences FarsiShare=PreferenceManager.getDefaultSharedPreferences(context);
	     if(Integer.parseInt(FarsiShare.getString(context.getString(R.string.key_fasriSupport), "1"))==2)
	     {
	      str_text=ArabicUtilities.reshape(str_text);
	     }
	    return str_text;
	 }
	public static String getStringForReshape1(Context context,String Text){
		 SharedPreferences FarsiShare=PreferenceManager.getDefaultSharedPreferences(context);
		 if(Integer.parseInt(FarsiShare.getString(context.getString(R.string.key_fasriSupport), "1"))==2)
		 {
			 Text=ArabicUtilities.reshape(Text);
		 }
		    return Text;
		 }	
}
