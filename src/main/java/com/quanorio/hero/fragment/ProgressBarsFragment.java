/*
 * Demonstrates two progress widgets: tapping one of six ProgressWheels toggles its spinning, and
 * tapping one of eight CircularProgressButtons runs a simulated two-second progress that ends in a
 * success or error value depending on which button it is. onCreateView wires every widget to the
 * fragment's single onClick, which tells them apart by type and then by id.
 */
package com.quanorio.hero.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanorio.hero.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dd.CircularProgressButton;

/**
 * Extends the framework android.app.Fragment, not the support Fragment used by
 * PendingJobListFragment.
 */
public class ProgressBarsFragment extends Fragment implements View.OnClickListener {

	public static ProgressBarsFragment newInstance() {
		return new ProgressBarsFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_progress_bars, container, false);

		// Ids progress_bar_1 to _6 and circular_progress_bar_1 to _8 must exist in
		// fragment_progress_bars, otherwise findViewById returns null and setOnClickListener
		// throws.
		ProgressWheel progressWheel1 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_1);
		ProgressWheel progressWheel2 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_2);
		ProgressWheel progressWheel3 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_3);
		ProgressWheel progressWheel4 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_4);
		ProgressWheel progressWheel5 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_5);
		ProgressWheel progressWheel6 = (ProgressWheel) rootView
				.findViewById(R.id.progress_bar_6);

		CircularProgressButton circular_progress_button_1 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_1);
		CircularProgressButton circular_progress_button_2 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_2);
		CircularProgressButton circular_progress_button_3 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_3);
		CircularProgressButton circular_progress_button_4 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_4);
		CircularProgressButton circular_progress_button_5 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_5);
		CircularProgressButton circular_progress_button_6 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_6);
		CircularProgressButton circular_progress_button_7 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_7);
		CircularProgressButton circular_progress_button_8 = (CircularProgressButton) rootView.findViewById(R.id.circular_progress_bar_8);

		progressWheel1.setOnClickListener(this);
		progressWheel2.setOnClickListener(this);
		progressWheel3.setOnClickListener(this);
		progressWheel4.setOnClickListener(this);
		progressWheel5.setOnClickListener(this);
		progressWheel6.setOnClickListener(this);

		circular_progress_button_1.setOnClickListener(this);
		circular_progress_button_2.setOnClickListener(this);
		circular_progress_button_3.setOnClickListener(this);
		circular_progress_button_4.setOnClickListener(this);
		circular_progress_button_5.setOnClickListener(this);
		circular_progress_button_6.setOnClickListener(this);
		circular_progress_button_7.setOnClickListener(this);
		circular_progress_button_8.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		// Type is checked first, so only the CircularProgressButton branch looks at the id.
		if (view instanceof ProgressWheel) {
			ProgressWheel progressWheel = (ProgressWheel) view;
			// Each tap flips the wheel between spinning and stopped.
			if (progressWheel.isSpinning()) {
				progressWheel.stopSpinning();
			} else {
				progressWheel.spin();
			}
		} else if (view instanceof CircularProgressButton) {

			// odd buttons end in success (100), even ones in error (-1)
			switch (view.getId()) {
			case R.id.circular_progress_bar_1:
			case R.id.circular_progress_bar_3:
			case R.id.circular_progress_bar_5:
			case R.id.circular_progress_bar_7:
				new FalseProgress((CircularProgressButton) view)
						.execute(100);
				break;
			// Any other button id, here 2, 4, 6 and 8, falls to default.
			default:
				new FalseProgress((CircularProgressButton) view)
						.execute(-1);
				break;
			}
		}
	}

	/**
	 * Drives one button through fake progress off the main thread; each instance is bound to the
	 * button it was created for.
	 */
	private class FalseProgress extends AsyncTask<Integer, Integer, Integer> {
		private CircularProgressButton cpb;

		public FalseProgress(CircularProgressButton cpb) {
			this.cpb = cpb;
		}

		@Override
		protected Integer doInBackground(Integer... flag) {
			// Publishes 0, 5, …, 95, twenty steps 100 ms apart, so about two seconds pass before
			// the final value; flag[0] needs the one argument execute always passes here.
			for (int i = 0; i < 100; i+=5) {
				publishProgress(i);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return flag[0];
		}

		@Override
		protected void onPostExecute(Integer flag) {
			// Runs on the main thread, where the button's view can change; the final 100 or -1
			// replaces the last published 95.
			cpb.setProgress(flag);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			cpb.setProgress(progress[0]);
		}
	}
}
