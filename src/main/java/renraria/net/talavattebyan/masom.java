/*
 * Lists the visible rows of the Media_About table in new.db with their media counts and opens
 * TabMasom for the tapped row. getmasoomIdTitle builds parallel id, title and count lists in query
 * order, then moves the first two rows to the end. onCreate passes titles and counts to
 * listAdapter3. A click reads the id and title at the same position from a fresh call, and the
 * database is closed in onDestroy. Sizes are scaled from a 320x480 layout.
 */
package renraria.net.talavattebyan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.adapter.listAdapter3;
import renraria.net.talavattebyan.db.DBclass;

public class masom extends Activity {
	
	Button hideButton;
	
	AbsoluteLayout.LayoutParams param ;
	AbsoluteLayout.LayoutParams param1;
	int width;
	int height;
	DBclass masoomin ;
	listAdapter3 adapter ;
	boolean flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fehrest);
		

		masoomin = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db",true,"Media_About");
		this.masoomin.openDataBase();
		// Index 0 holds ids, 1 titles and 2 counts; if fewer than two rows are visible the outer
		// list is empty, and get(1) throws into the outer catch.
		ArrayList<ArrayList<String>> result = getmasoomIdTitle();
        ArrayList<String> names = result.get(1);
        ArrayList<String> counts = result.get(2);
		Display display = getWindowManager().getDefaultDisplay();
		
		hideButton=(Button) findViewById(R.id.button1);
		// The button is hidden but keeps its space in the layout.
		hideButton.setVisibility(View.INVISIBLE);
		
		width = display.getWidth();
        height = display.getHeight();
		
        // The title is 124x31 units at (97,14) on the 320x480 layout.
        param= new AbsoluteLayout.LayoutParams(CastWith(124, width),CastHeight(31, height),CastWith(97, width),CastHeight(14, height));
        param1= new AbsoluteLayout.LayoutParams(CastWith(277, width),CastHeight(345, height),CastWith(24, width),CastHeight(93, height));
        LinearLayout li = (LinearLayout) findViewById(R.id.linearLayout1);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BKoodkBd.ttf");
		ListView lv = (ListView) findViewById(R.id.listView1);
		TextView tv1 = (TextView) findViewById(R.id.TextView01);
	    tv1.setTypeface(typeface);
		tv1.setTextSize(20);
		adapter = new listAdapter3(this, 0, names,counts);

		lv.setAdapter(adapter);
		
		// Landscape gives the list 300 units of height starting at 130, and portrait gives it 345
		// starting at 93.
		if (width>height) param1= new AbsoluteLayout.LayoutParams(CastWith(277, width),CastHeight(300, height),CastWith(24, width),CastHeight(130, height));
		else param1= new AbsoluteLayout.LayoutParams(CastWith(277, width),CastHeight(345, height),CastWith(24, width),CastHeight(93, height));
		
		li.setLayoutParams(param1);
		tv1.setLayoutParams(param);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	  		  public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
	  		  {	try{
	  			  Intent i = new Intent();
	  			  // Marks the tapped row in the adapter before the next activity starts.
	  			  adapter.setSelectedPosition(position);

	    			SharedPreferences rotate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    			SharedPreferences.Editor editor_rotate = rotate.edit();
	    			editor_rotate.putInt("rotate", 0);
	    		    // Stores "rotate" as 0 synchronously before TabMasom is started.
	    		    editor_rotate.commit();
	    		    i.setClass(getApplicationContext(), TabMasom.class);
	  					// Each getmasoomIdTitle call runs the query again; positions still match
	  					// the list because every call applies the same filter and reordering.
	  					i.putExtra("masomId",Integer.valueOf(getmasoomIdTitle().get(0).get(position)));

	  					i.putExtra("masom",getmasoomIdTitle().get(1).get(position));
	  					
	  					masom.this.startActivity(i);

	  		  }catch (Exception ex) {logError.getInstance().LogError(ex);}
	  		  }
		});
	
}catch (Exception ex) {logError.getInstance().LogError(ex);}
}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the database object was created.
		if (masoomin != null)
			masoomin.close();
	}

	   public int CastWith(int with, int gwith) 
	    {
	        // For example, 124 on a 720-pixel display gives 124*720/320 = 279.
	        return (with*gwith)/320;
	    }
    
    public int CastHeight(int height, int gheight) 
    {
        // For example, 31 on a 1280-pixel display gives 39680/480 = 82 after truncation.
        return (height*gheight)/480;
    }
   
	
	private ArrayList<ArrayList<String>>  getmasoomIdTitle()
	{
		ArrayList<ArrayList<String>>  result = new ArrayList<ArrayList<String>>() ;
		try {
		     ArrayList<String> ids = new ArrayList<String> () ;
			 ArrayList<String> titles = new ArrayList<String> () ;
		     ArrayList<String> MediaCount = new ArrayList<String> () ;

			Cursor crsr=this.masoomin.Select (null,new String[] {"Id","Title","IsShow","MediaCount"},"Id");
			while (crsr.moveToNext())
   	        	 {int id=crsr.getInt(0);
   	        	  String title=crsr.getString(1);
   	        	  int IsShow=crsr.getInt(2);
   	        	  int count=crsr.getInt(3);
   	        	  // Only rows with IsShow equal to -1 are kept; ids and counts are stored as
   	        	  // strings so all three lists share one type.
   	        	  if (IsShow==-1){
   	        	  ids.add(String.valueOf(id));
   	        	  titles.add(title);
   	        	  MediaCount.add(String.valueOf(count));
   	        	  
   	        	  }
   	        	 }
			crsr.close();
			// move the first two entries to the end of the lists
			String id1=ids.get(0);
			String id2=ids.get(1);
			
			String title1=titles.get(0);
			String title2=titles.get(1);
			
			String MediaCount1=MediaCount.get(0);
			String MediaCount2=MediaCount.get(1);

			// With ids [1,2,3,4] the result is [3,4,1,2]; titles and counts move in the same way,
			// so the three lists stay aligned.
			ids.remove(0);
			ids.remove(0);
			ids.add(id1);
			ids.add(id2);
			
			titles.remove(0);
			titles.remove(0);
			titles.add(title1);
			titles.add(title2);
			
			MediaCount.remove(0);
			MediaCount.remove(0);
			MediaCount.add(MediaCount1);
			MediaCount.add(MediaCount2);
			
			
			result.add(ids);
			result.add(titles);
			result.add(MediaCount);
			
		}catch (Exception ex) {logError.getInstance().LogError(ex);}
	        // The three lists are added only after every step succeeds, so any exception leaves
	        // the caller with an empty outer list.
	        return result;
	}
	   

}
