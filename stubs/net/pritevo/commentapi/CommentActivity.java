// Stand-in for the maker's comment screen, which no registry serves: it shows the extras it was
// given and returns to its caller when closed.
package net.pritevo.commentapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CommentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(String.valueOf(getIntent().getExtras()));
		setContentView(text);
	}
}
