/*
 * Holds one LoadingView created in the constructor; running this Runnable shows it, and
 * dismissLoadingView hides it unless the owning Activity is already destroyed.
 */
package com.lordalia.ysdk.window;

import android.app.Activity;
import android.content.Context;

public class ShowDialogRunnable implements Runnable{
	private Context mContext;
	private LoadingView loadingView;
	public ShowDialogRunnable(Context context){
		this.mContext = context;
		this.loadingView = new LoadingView(context);
	}
	public void dismissLoadingView(){

			boolean activityDestroyed = false;
			// Skips dismissing once the owning Activity is destroyed.
			if (loadingView.getContext() instanceof Activity) {
				if ((((Activity) loadingView.getContext()).isDestroyed())) {
					activityDestroyed = true;
				}
			}
			if (!activityDestroyed && loadingView.isShowing())
				loadingView.dismiss();

	}
	@Override
	public void run() {

		// Skips the show call when the view is already visible, so running this repeatedly opens
		// only one view.
		if(!loadingView.isShowing()) {
			loadingView.show();
		}

	}
	
}
