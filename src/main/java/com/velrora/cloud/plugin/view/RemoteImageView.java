/*
 * An ImageButton that shows an image named by a URL. The image comes from the remote assets
 * manager's cache when present; otherwise an AsyncTask asks the manager to download it and reads
 * the bitmap back. A downloaded bitmap replaces the current one through a 150 ms fade-out followed
 * by a fade-in. Both constructors call initAnims, and onPostExecute uses the animations it
 * creates. cancelDownload stops a task that has not finished.
 */
package com.velrora.cloud.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velrora.cloud.plugin.VelroraCloudPlugin;
import com.velrora.sdk.VelroraDebug;

public class RemoteImageView extends ImageButton {
	
	/**
	 * Constructor
	 */
	public RemoteImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initAnims();
	}

	public RemoteImageView(Context context) {
		super(context);
		initAnims();
	}

	/**
	 * Holds the last URL requested; getRemoteSource returns it even when loading failed.
	 */
	private String mURL = null;
	private DownloadImage downloader;
	/**
	 * fadein keeps its end state, so the view stays fully opaque after it; fadeout does not keep
	 * its end state.
	 */
	Animation fadein, fadeout;

	private void initAnims() {
		fadein = new AlphaAnimation(0, 1);
		fadein.setDuration(150);
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setFillAfter(true);
		
		fadeout = new AlphaAnimation(1, 0);
		fadeout.setDuration(150);
		fadeout.setInterpolator(new AccelerateInterpolator());
	}

	public void setRemoteSource(String url) {
		mURL = url;
		try{
			// A NullPointerException in this block is swallowed, leaving the current image
			// unchanged.
			if (VelroraCloudPlugin.getRemoteAssetsManager(getContext()).getImage(mURL) == null) {
				downloader = new DownloadImage(this, this);
				downloader.execute(mURL);
				VelroraDebug.log("Downloading image " + mURL);
			} else {
				RemoteImageView.this.setImageBitmap(VelroraCloudPlugin.getRemoteAssetsManager(getContext()).getImage(mURL));
				VelroraDebug.log("Image cached " + mURL);
			}
		}catch(NullPointerException e){}
	}

	public void setRemoteSource(String URL, String params) {
		// With base "b", params "a=1" gives "b?a=1", and "?a=1" gives the same; null params throws
		// a NullPointerException.
		if (params.startsWith("?"))
			setRemoteSource(URL + params);
		else
			setRemoteSource(URL + "?" + params);
	}

	public String getRemoteSource() {
		return mURL;
	}

	public void cancelDownload() {
		// cancel(true) may interrupt the background work, and onPostExecute checks isCancelled
		// before touching the view.
		if (downloader != null && !downloader.getStatus().equals(AsyncTask.Status.FINISHED))
			downloader.cancel(true);
	}

	class DownloadImage extends AsyncTask<String, Integer, Bitmap> {

		final RemoteImageView owner;
		ImageView mImageView;
		String url;

		public DownloadImage(RemoteImageView owner, ImageView IV) {
			this.owner = owner;
			this.mImageView = IV;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				// Stored for the tag comparison in onPostExecute.
				url = params[0];
				// setRemoteSource passes a single argument, so its downloads take the branch that
				// passes null.
				if (params.length > 1)
					VelroraCloudPlugin.getRemoteAssetsManager(owner.getContext()).downloadImage(this, params[0], params[1]);
				else
					VelroraCloudPlugin.getRemoteAssetsManager(owner.getContext()).downloadImage(this, params[0], null);
				// The bitmap is read back from the manager after the download; it is null if any
				// step threw.
				bm = VelroraCloudPlugin.getRemoteAssetsManager(owner.getContext()).getImage(params[0]);
			} catch (Exception e) {}
			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			try {
				if (!isCancelled()) {
					// The image is applied only when the view has no tag or its tag equals the URL
					// ignoring case, so a view tagged with another URL keeps its image.
					if ((result != null) && ((mImageView.getTag() != null && mImageView.getTag().toString().equalsIgnoreCase(url)) || mImageView.getTag() == null)) {
						// The listener is set again on each result, so the fade-out ends by
						// applying this result.
						owner.fadeout.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								// The bitmap is swapped while the view is faded out, then faded
								// back in.
								mImageView.setImageBitmap(result);
								mImageView.startAnimation(fadein);
							}
						});
						mImageView.startAnimation(fadeout);
					}
				}
			} catch (Exception e) {}
		}
	}

}
