package dorvotix.org.donut;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help layout only. It holds no state or actions.
 */
public class Help extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
	}

}
