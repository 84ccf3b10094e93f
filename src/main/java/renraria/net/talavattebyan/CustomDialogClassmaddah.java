/*
 * Shows a dialog without a title bar, with a message and one or two buttons in a font loaded from
 * the app's assets, and reports which button was pressed. The texts are given to the constructor
 * but only applied in onCreate, once the views exist. setListener must be called before a button
 * can be pressed, because onClick calls the listener without checking it.
 */
package renraria.net.talavattebyan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.Interface.OnCustomDialogButtonClicked;

public class CustomDialogClassmaddah extends Dialog implements
android.view.View.OnClickListener {

public Context context;
public Dialog d;
public Button btn_yes, btn_no;
/**
 * These are the codes handed to the listener: Yes (1) for the positive button and No (2) for the
 * negative one. They are static but not final, so a change affects every dialog.
 */
public static int Yes=1,No=2;
public TextView txt_dialog; 
OnCustomDialogButtonClicked onCustomDialogButtonClicked; 
/**String to set to dialog text*/
String dialogText ;
/**String to set to positive button text */
String positiveText ;
/**String to set to negative button text */
String negativeText ;
public CustomDialogClassmaddah(Context context,String dialogText,String positiveText,String negativeText) {
super(context);
this.context=context;
this.dialogText=dialogText;
this.positiveText=positiveText;
this.negativeText=negativeText;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
try {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.custom_dialog);
	txt_dialog =(TextView) findViewById(R.id.txt_dialog);
	txt_dialog.setText(dialogText);
	Typeface typeface = Typeface.createFromAsset(	context.getAssets(),"fonts/BNazanin.ttf");
	txt_dialog.setTypeface(typeface);
	btn_yes = (Button) findViewById(R.id.btn_yes);
	btn_yes.setText(positiveText);
	btn_yes.setOnClickListener(this);
	btn_yes.setTypeface(typeface);
	btn_no = (Button) findViewById(R.id.btn_no);
	// A null negative text means a one-button dialog. The No button is removed from the layout and
	// never gets a click listener, so only Yes can be reported.
	if(negativeText!=null)
	{
		btn_no.setOnClickListener(this);
		btn_no.setText(negativeText);
	}
	else
	{
		btn_no.setVisibility(View.GONE);
	}
	btn_no.setTypeface(typeface);
} catch (Exception e) {
		// A failure here, such as a missing asset font, is only logged. The dialog still shows,
		// possibly without its texts or listeners.
		logError.getInstance().LogError(e);
}

}

@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.btn_yes:
	onCustomDialogButtonClicked.onClick(Yes);
	dismiss();
	break;
case R.id.btn_no:
	onCustomDialogButtonClicked.onClick(No);
	dismiss();
	break;
default:
	break;
}
dismiss();
}
 
public void setListener(OnCustomDialogButtonClicked listener) {
	onCustomDialogButtonClicked=listener;
}
}
