// Stand-in for the maker's about screen, which no registry serves: it shows the product id and
// version code it was given.
package net.pritevo.aboutapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		StringBuilder lines = new StringBuilder();
		for (String key : getIntent().getExtras().keySet())
			lines.append(key).append(": ").append(getIntent().getExtras().get(key)).append('\n');
		text.setText(lines);
		setContentView(text);
	}
}
