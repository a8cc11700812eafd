/*
 * Shows a TipsView for up to three long values passed in the intent extra named data, with one
 * button per value and a close button. The first value is displayed at start, so the array must
 * hold at least one element. Buttons 2 and 3 do nothing when the array is shorter.
 */
package biz.valdelix.shot.fourth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.openfeint.api.R;

public class Tips2 extends Activity {
	
    private static final String APP_NAME = "Fling";
    private static final String COMPANY_NAME = "Sample Games";
    private static final String CLIENT_ID = "YOUR_AD_CLIENT_ID";
    private static final String CHANNEL_ID = "YOUR_AD_CHANNEL_ID";

    private long[] data;

	
	@Override
    protected
	void onCreate(Bundle savedInstanceState) {

		
        super.onCreate(savedInstanceState);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// Screens of 320*240 = 76800 pixels or fewer run fullscreen.
		if(display.getWidth()*display.getHeight() <= 320*240)
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
		data = this.getIntent().getLongArrayExtra("data");
		
		setContentView(R.layout.tips2g);
		
		
		final TipsView panel = (TipsView) findViewById(R.id.tips_view);
		
		
		
		Button b1 = (Button) findViewById(R.id.button_1);
		
		Button b2 = (Button) findViewById(R.id.button_2);
		
		Button b3 = (Button) findViewById(R.id.button_3);
		
		Button closeButton = (Button) findViewById(R.id.close_button);

		
		
		
		
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Button 1 needs no length check, since data[0] is already read at startup.
				if(v == b1) {
					panel.setData(data[0]);
					return;
				}
				
				if(v == b2 && data.length >= 2) {
					panel.setData(data[1]);
					return;
				}
				
				if(v == b3 && data.length >= 3) {
					panel.setData(data[2]);
					return;
				}
				
				if(v == closeButton) {
					finish();
					return;
				}
				
			}
		};
		
		
		b1.setOnClickListener(ocl);
		b2.setOnClickListener(ocl);
		b3.setOnClickListener(ocl);

		closeButton.setOnClickListener(ocl);
		
		
		
		FrameLayout.LayoutParams panelLayout = (FrameLayout.LayoutParams)panel.getLayoutParams();
		// Sizes the tips panel to a 7 by 7 block of ball cells.
		panelLayout.height = 7 * App.instance.ballWidth;
		panelLayout.width = 7 * App.instance.ballWidth;
		

		panel.setKeepScreenOn(true);

		
		panel.setData(data[0]);

		
	}

	
	
	

}
