/*
 * Base for screens with a custom title bar: a subclass gives its layout and title resources, and
 * tapping the header's back image closes the screen with RESULT_OK and the intent that started it.
 */
package com.ixraren.qudian.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixraren.qudian.R;

public abstract class BackBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // can be set only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(getContentResId());
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.vision_back_head);
        TextView title = (TextView)findViewById(R.id.vision_back_head_title);
        title.setText(getText(getHeadTitleResId()));
        
        View backImage = findViewById(R.id.vision_back_head_image);
        backImage.setOnClickListener(headImageClickListener);
	}

	
	protected abstract int getHeadTitleResId();
	
	protected abstract int getContentResId();
	
	private final View.OnClickListener headImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResult(Activity.RESULT_OK,getIntent());
			finish();
			BackBaseActivity.this.popCurrent();
		}
	};
}
