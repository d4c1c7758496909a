package dorvotix.org.donut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shows the about layout. Its web button opens the app's web page in the browser.
 */
public class About extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		Button web_but = (Button) findViewById(R.id.web_but);
		web_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://dorvotix.org/")));
			}
		});
	}

}
