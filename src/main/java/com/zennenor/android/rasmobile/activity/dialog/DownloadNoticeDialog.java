/*
 * Shows a title-less notice with download and cancel buttons. Download opens a store details page
 * through a market: URI and then closes the notice, while cancel only closes it. Outside touches
 * and the back key are both ignored, so only these buttons close it.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.matrixnetwork.android.matrixvideo.R;

public class DownloadNoticeDialog extends Dialog {
	Button downloadButton;
	Button cancelButton;

	public DownloadNoticeDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_notice_down);
		setCanceledOnTouchOutside(false);
		
		// Download/Cancel
		downloadButton = (Button)findViewById(R.id.download);
		cancelButton = (Button)findViewById(R.id.cancel);
				
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadNoticeDialog.this.download();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadNoticeDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Runs on the download button; the notice is closed below whether or not an app opened the
	 * page.
	 */
	private void download() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zennenor.android.idismobile"));
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No application can open the store page; close the notice below.
		}

		DownloadNoticeDialog.this.dismiss();
	}	
	
	/**
	 * The empty override never calls super, so the back key cannot cancel the notice.
	 */
	@Override
	public void onBackPressed() {
	}
}
