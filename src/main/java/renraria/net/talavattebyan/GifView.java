/*
 * A plain view with no drawing of its own, so the background its layout assigns is all it shows.
 */
package renraria.net.talavattebyan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The busy sign that the search page shows while a search runs. Its picture is the background
 * that its layout gives it.
 */
public class GifView extends View {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
