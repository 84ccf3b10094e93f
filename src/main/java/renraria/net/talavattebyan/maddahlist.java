/*
 * Shows the visible rows of the Media_Owner table in new.db as a four-column image grid, ordered
 * by MediaCount from highest, and opens TabMaddah for the tapped entry. onCreate opens the
 * database and calls getGhoraList, which fills the parallel lists names, Ids, mediaCounts and
 * pic_names. It then builds picResIds from the PicName column and attaches ImageAdapter, which
 * reads those lists by grid position. A tap uses the same position to index Ids and picResIds.
 * Sizes and offsets are given for a 320x480 screen and scaled to the real display by CastWith and
 * CastHeight, and the database is closed in onDestroy.
 */
package renraria.net.talavattebyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.db.DBclass;
import renraria.net.talavattebyan.util.TextEditor;

public class maddahlist extends Activity implements Animation.AnimationListener  
{
	AbsoluteLayout.LayoutParams param ;
	AbsoluteLayout.LayoutParams param1;
	AbsoluteLayout.LayoutParams param2;
	AbsoluteLayout.LayoutParams param3;
	AbsoluteLayout.LayoutParams param4;
	AbsoluteLayout.LayoutParams param5;
	AbsoluteLayout.LayoutParams param6;
	/**
	 * Display size in pixels, read once in onCreate; every scaled size in the grid cells depends
	 * on these two values.
	 */
	int width;
	int height;
	TextView titleView;
	ImageAdapter adapt2 ;
	GridView grid3;
	DBclass maddahDB;
	ArrayList<String> names ;
	/**
	 * Drawable ids from each row's PicName, or -1 where no such drawable exists; used for the
	 * "pic" extra, not for the grid images.
	 */
	ArrayList<Integer> picResIds ;
	ArrayList<Integer> Ids ;
	ArrayList<String> urlsname = new ArrayList<String>() ;
	/**
	 * Drawable ids shown in the grid, taken from a field named "im" plus the row Id or from
	 * "nopic"; getGhoraList fills it alongside names, Ids and mediaCounts.
	 */
	ArrayList<Integer> pic_names = new ArrayList<Integer>();
	ArrayList<Integer> mediaCounts ;
	Intent intent ;
	Context context ;
	Animation ranim ;
	Dialog pdialog ;
	// set once the first grid items have played their entry animation
	boolean animationDone =false;
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try{
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.maddahlist);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        context = this ;
        maddahDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db",true,"Media_Owner");
        this.maddahDB.openDataBase();
        
        // Each LayoutParams takes width, height, x and y in 320x480 units; param puts the title at
        // 200x50 from (60,32), which becomes 450 wide on a 720-pixel display.
        param= new AbsoluteLayout.LayoutParams(CastWith(200, width),CastHeight(50, height),CastWith(60, width),CastHeight(32, height));
        param1= new AbsoluteLayout.LayoutParams(CastWith(275, width),CastHeight(82, height),CastWith(22, width),CastHeight(167, height));
        param2= new AbsoluteLayout.LayoutParams(CastWith(295, width),CastHeight(337, height),CastWith(11, width),CastHeight(102, height));
        param3= new AbsoluteLayout.LayoutParams(CastWith(275, width),CastHeight(82, height),CastWith(24, width),CastHeight(354, height));
        param4= new AbsoluteLayout.LayoutParams(CastWith(25, width),CastHeight(65, height),CastWith(10, width),CastHeight(169, height));
        param5= new AbsoluteLayout.LayoutParams(CastWith(25, width),CastHeight(65, height),CastWith(10, width),CastHeight(259, height));
        param6= new AbsoluteLayout.LayoutParams(CastWith(25, width),CastHeight(65, height),CastWith(10, width),CastHeight(358, height));
        
        titleView = (TextView) findViewById(R.id.textView1);
    	grid3 = (GridView) findViewById(R.id.GridView03);
    	Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf");
        titleView.setTypeface(typeface);
	    titleView.setTextSize(15);
    	names = new ArrayList<String>();	
    	picResIds = new ArrayList<Integer>();	
    	Ids = new ArrayList<Integer>();	
    	mediaCounts = new ArrayList<Integer>();
    	// getGhoraList also fills Ids, mediaCounts and pic_names, so it has to run before the
    	// adapter or the click handler reads them.
    	names = getGhoraList();
        // PicName of each visible row, in the MediaCount order of names and Ids. getResId stores
        // -1 for a name with no drawable.
        ArrayList<String> picNames = getGhoraListImage();
        for (int i=0 ;i<picNames.size();i++)
        {
        picResIds.add(getResId(picNames.get(i), this, R.drawable.class));
        }
    	// getView picks an entry animation by position%4, which matches the column only because
    	// there are four columns.
    	grid3.setNumColumns(4);
    	titleView.setText("");
    	titleView.setLayoutParams(param);
        adapt2 = new ImageAdapter(this , names);
    	grid3.setAdapter(adapt2);
        // In landscape the grid is shorter (315 instead of 337 units) and starts lower (117
        // instead of 102).
        if (width>height) param2= new AbsoluteLayout.LayoutParams(CastWith(295, width),CastHeight(315, height),CastWith(11, width),CastHeight(117, height));
    	grid3.setLayoutParams(param2);
        grid3.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      	  {
      		  // arg2 is the tapped position; it indexes Ids and picResIds, which both follow the
      		  // MediaCount order of the visible rows.
      		  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
      		  {
      			  try{
      					Intent i = new Intent();
      		
    	    			SharedPreferences rotate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	    			SharedPreferences.Editor editor_rotate = rotate.edit();
    	    			// The "rotate" preference is stored as 0 with commit, which writes it
    	    			// synchronously before TabMaddah is started.
    	    			editor_rotate.putInt("rotate", 0);
    	    		    editor_rotate.commit();
      	       		    i.setClass(getApplicationContext(), TabMaddah.class);
      					// The name is fetched again from the database by Id instead of being read
      					// from names.
      					i.putExtra("maddah",getMaddahName(Ids.get(arg2)));
      					// This value is -1 when the row's PicName has no matching drawable, unlike
      					// the grid image, which falls back to nopic.
      					i.putExtra("pic",picResIds.get(arg2));			
      					i.putExtra("maddahId",Ids.get(arg2));		
      					maddahlist.this.startActivity(i);
      			  }catch (Exception ex) {logError.getInstance().LogError(ex);}
      		  }	
      	  });
        }catch (Exception ex){logError .getInstance().LogError(ex) ;}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the database object was created.
		if (maddahDB != null) maddahDB.close();
	}
	public void onAnimationEnd(Animation animation) {
		
	}
	public void onAnimationRepeat(Animation animation) {
		
	}
	public void onAnimationStart(Animation animation) {
		
	}
    public int CastWith (int with, int gwith) 
    {
        // Scales a width given for a 320-pixel screen: 65 on a 480-pixel display gives 65*480/320
        // = 97, with integer division truncating.
        return (with*gwith)/320;
    }
    public int CastHeight     (int height, int gheight) 
    {
        // Scales a height given for a 480-pixel screen: -15 on an 800-pixel display gives
        // -12000/480 = -25.
        return (height*gheight)/480;
    }
/**
 * Builds each grid cell by position, reading labels from names1 and the image and count from the
 * activity's pic_names and mediaCounts.
 */
public class ImageAdapter extends BaseAdapter 
{
    Context MyContext;
    ArrayList<String> names1 ;
	public ImageAdapter(Context _MyContext,ArrayList<String> names) {
		MyContext = _MyContext;
		names1 =names;
		
	}
	@Override
	public int getCount() {
		// The count comes from a fresh getGhoraListImage query on every call, so it lines up with
		// names only while both queries return the same visible rows.
		return 	getGhoraListImage().size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View MyView=convertView;
		SharedPreferences prf_fontSize = PreferenceManager.getDefaultSharedPreferences(MyContext);
		// The font size is stored as a string preference and defaults to "20" when unset; labels
		// are drawn 5 points smaller.
		int fontSize = Integer.parseInt(prf_fontSize.getString(MyContext.getString(R.string.key_fontSize), "20"));
		
		try{
        	  // A recycled cell is reused as it is, and only a new cell is inflated from griditem,
        	  // so every property below must be set on each call.
        	  if (convertView==null)
        	  {
        		  MyView=getLayoutInflater().inflate(R.layout.griditem, null);
        	  }
        	  else 
        		  MyView = convertView;
        	  ImageView im = (ImageView) MyView.findViewById(R.id.ImageView01);
        	  TextView tv = (TextView) MyView.findViewById(R.id.textView1);
        	  Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf");
        	  tv.setTypeface(typeface);
        	  tv.setTextSize(fontSize-5);
        	  tv.setTextColor(Color.rgb(0, 175, 20));  
        	  LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(CastWith(65,width) ,CastHeight(65,height));
        	  LinearLayout.LayoutParams p1 = null;
        	  // At font size 25 the label is 90 units tall and the image overlaps it by 15 units;
        	  // every other size uses 35 and 7.
        	  if (fontSize==25)
        	  {p.setMargins(0, 0, 0, CastHeight(-15,height));
        	   p1 = new LinearLayout.LayoutParams(CastWith(70,width) ,CastHeight(90,height));
        	  }
        	  else 
        	  {p.setMargins(0, 0, 0, CastHeight(-7,height));
        	  p1 = new LinearLayout.LayoutParams(CastWith(70,width) ,CastHeight(35,height));
        	  }
        	  im.setLayoutParams(p);
         	  tv.setLayoutParams(p1);
         	  // position%4 picks the entry animation: 0 uses push_left_in, 1 push_left_in1, 2
         	  // push_left_in2 and 3 push_left_in3.
         	  if (position%4==3)
        	  {Animation ranim = AnimationUtils.loadAnimation(MyContext, R.anim.push_left_in3);
        	  im.setImageResource(pic_names.get(position));
        	  // Animations are attached only until animationDone is set, so cells drawn after that
        	  // point appear without one.
        	  if (animationDone==false)
        	  im.setAnimation(ranim);
        	  }
        	  
        	  if (position%4==1)
        	  {Animation ranim = AnimationUtils.loadAnimation(MyContext, R.anim.push_left_in1);
        	  
        	  im.setImageResource(pic_names.get(position));
         	  if (animationDone==false)
        		     	 im.setAnimation(ranim);
        	  }
        	  
        	 if (position%4==2)
        	  {Animation ranim = AnimationUtils.loadAnimation(MyContext, R.anim.push_left_in2);
        	 
        	  im.setImageResource(pic_names.get(position));
        	  tv.setText(TextEditor.getStringForReshape1(MyContext,names1.get(position))+" ("+String.valueOf(mediaCounts.get(position))+")"); 
        	  if (animationDone==false)
        	  im.setAnimation(ranim);
        	  }
        	  if (position%4==0)
        	  {Animation ranim = AnimationUtils.loadAnimation(MyContext, R.anim.push_left_in);
        	  im.setImageResource(pic_names.get(position));
        	  tv.setText(TextEditor.getStringForReshape1(MyContext,names1.get(position))+" ("+String.valueOf(mediaCounts.get(position))+")");
        	 
        	  if (animationDone==false)
        	  im.setAnimation(ranim);
        	  }
        	  
        	  // This line sets the label for every column, so the text already set in the column 0
        	  // and column 2 branches is written again with the same value.
        	  tv.setText(TextEditor.getStringForReshape1(MyContext,names1.get(position))+" ("+String.valueOf(mediaCounts.get(position))+")");
        	  // Drawing position 27, the last cell of the seventh row, ends the entry animations
        	  // for all cells drawn afterwards.
        	  if (position==27) animationDone = true;
        	  }catch(Exception ex) {logError .getInstance().LogError(ex);}
        
        return MyView;
	}

}
	/**
	 * Returns the FullName of the row with this Id, keeping the last one if several match and an
	 * empty string if none do.
	 */
	private String getMaddahName(int id) throws Exception {
		String res="";
	   	Cursor crsr=this.maddahDB.Select1("Id="+String.valueOf(id), new String[] {"FullName"});
		while (crsr.moveToNext()) 
	   	{res= crsr.getString(0);
	   	}
		crsr.close();
		return res;
	}
	
	
	
	/**
	 * Rows come ordered by MediaCount, highest first, then by Id. Each visible row adds one entry
	 * to names, Ids, mediaCounts and pic_names, keeping the four lists parallel. If an exception
	 * occurs, the lists built so far are returned.
	 */
	private ArrayList<String> getGhoraList() 
		{
	
		   	ArrayList<String> names = new ArrayList<String>();
	
			try{
		
	   	// IsShow is read as a string and compared with "-1", so only rows whose text is exactly
	   	// "-1" are kept.
	   	Cursor crsr=this.maddahDB.SelectOrderBy (null,new String[] {"FullName","Title","Id","IsShow","PicName","MediaCount"},"MediaCount DESC, Id");
		while (crsr.moveToNext()) 
	   	{
			if (crsr.getString(3).equals("-1")){
	   		names.add(crsr.getString(0));
	   		Ids.add(crsr.getInt(2));
	   		mediaCounts.add(crsr.getInt(5));
		
	   		
			// Looks up a drawable named "im" plus the Id, for example im12 for Id 12, and falls
			// back to the nopic drawable when none exists.
			if (getResId("im"+crsr.getString(2),maddahlist.this, R.drawable.class) !=-1)
			pic_names.add(getResId("im"+crsr.getString(2),maddahlist.this, R.drawable.class));
			else pic_names.add(getResId("nopic",maddahlist.this, R.drawable.class));

			}
	   	}

		crsr.close();
		}
		catch (Exception ex){logError .getInstance().LogError(ex) ;}
		return names;
	}
		/**
		 * Returns the PicName of every row whose IsShow is -1, in getGhoraList's order.
		 */
		private ArrayList<String> getGhoraListImage() 
		{
	
		   	ArrayList<String> names = new ArrayList<String>();
	
			try{
	
		// Id keeps apart the rows that share a picture, which the DISTINCT query would merge.
	   	Cursor crsr=this.maddahDB.SelectOrderBy(null,new String[] {"PicName","IsShow","Id"},"MediaCount DESC, Id");
		while (crsr.moveToNext()) 
	   	{
			// IsShow is compared here as an int, while getGhoraList compares it as text.
			int isShow = crsr.getInt(1);
			if (isShow==-1)
	   		names.add(crsr.getString(0));
		
	   		
		
	   	}
		crsr.close();
		}
		catch(Exception ex){logError .getInstance().LogError(ex) ;}
		return names;
	}
		/**
		 * Reads a static int field by name from class c through reflection, such as a drawable id
		 * in R.drawable.
		 */
		public static int getResId(String variableName, Context context, Class<?> c) throws Exception  
		{
	        int i ;
	        try {
	            Field idField = c.getDeclaredField(variableName);
	            // For a static field, the object passed to getInt is ignored.
	            i = idField.getInt(idField);
	        } catch (Exception e) {
	            e.printStackTrace();
	            i=-1;
	        }
	        return i;
		}
		
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
			{super.onActivityResult(requestCode, resultCode, data);
			try{
			// Request code 10 with RESULT_OK dismisses pdialog; the next check dismisses it in
			// every other case where it is still showing, and any exception is logged.
			if (resultCode == RESULT_OK && requestCode == 10) {   
				pdialog.dismiss();
			}
			if (pdialog.isShowing()) pdialog.dismiss();
			}catch(Exception ex){logError .getInstance().LogError(ex) ;}
			}
   }
