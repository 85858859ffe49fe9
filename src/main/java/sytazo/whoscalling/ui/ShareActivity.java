/*
 * Multi-select contact picker that returns the chosen shareables to its caller. The selection list
 * comes from the launching intent, or from saved state after recreation, and is written back in
 * onSaveInstanceState. The shown items are reloaded on a background thread from ShareablesService
 * for the text in the filter field, then redrawn on the UI thread. Because each reload can change
 * the items and their positions, every refresh recomputes the checked rows from
 * selectedShareables. select returns the selection with RESULT_OK and finishes.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.adapter.ShareableAdapter;
import sytazo.whoscalling.app.WhosCallingApp;
import sytazo.whoscalling.bean.ShareablesService;
import sytazo.whoscalling.dao.GroupDao;
import sytazo.whoscalling.utils.Constants;
import sytazo.whoscalling.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_activity)
@OptionsMenu(R.menu.share_activity_menu)
public class ShareActivity extends ParentActivity {
	private static final String TAG=ShareActivity.class.getSimpleName();

	@ViewById(R.id.user)
	public EditText userView;
	@ViewById(R.id.shareables)
	public ListView shareablesView;
	@ViewById(R.id.cancelFilter)
	public View cancelFilterView;
	@ViewById(R.id.footer)
	public View footerView;
	/**
	 * Items currently shown for the filter; replaced whole on each reload, which runs off the UI
	 * thread.
	 */
	private List<Object> shareables=new ArrayList<Object>();
	private ShareableAdapter shareablesAdapter;
	@Bean
	public ShareablesService shareablesService;
	/**
	 * Selection kept apart from list positions so it survives filtering; matching uses the
	 * objects' equals.
	 */
	private ArrayList<Object> selectedShareables=new ArrayList<Object>();
	@Bean
	public GroupDao groupDao;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WhosCallingApp.getInstance().sendScreen(TAG);
		shareablesAdapter=new ShareableAdapter(this, shareables);
		
		if(savedInstanceState==null) {
			Bundle extras = getIntent().getExtras();
			if(extras != null)
				selectedShareables=(ArrayList<Object>)extras.get(Constants.SELECTED_SHAREABLES);
		} else {
			selectedShareables=(ArrayList<Object>)savedInstanceState.get(Constants.SELECTED_SHAREABLES);
		}
		setTitle(R.string.select_contacts);
	}

	@OptionsItem
	public void home() {
		trackClick("shareHome", null);
		finish();
	}

	@AfterViews
	public void afterViews() {
		shareablesView.setAdapter(shareablesAdapter);
		shareablesView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also picks up changes made in UsersActivity, which organize
		// opens.
		recreateList();
	}

	@UiThread
	public void refreshAdapter() {
		shareablesAdapter.clear();
		shareablesAdapter.addAll(shareables);
		shareablesAdapter.notifyDataSetChanged();
		// Checks are set by position from membership in the selection, so items hidden by a filter
		// keep their selected state.
		for(int i=0;i<shareables.size(); i++) {
			Object shareable=shareables.get(i);
			if(selectedShareables.contains(shareable))
				shareablesView.setItemChecked(i, true);
			else
				shareablesView.setItemChecked(i, false);
		}
		for(int i=0;i<shareables.size(); i++) {
			Object shareable=shareables.get(i);
			if(selectedShareables.contains(shareable))
				shareablesView.setItemChecked(i, true);
			else
				shareablesView.setItemChecked(i, false);
		}
	}

	@ItemClick(R.id.shareables)
	public void onShareableClick(int position) {
		Object object=shareablesAdapter.getItem(position);
		// The ListView has already toggled this row by the time the click arrives, so its checked
		// state is the user's new choice.
		boolean checked=shareablesView.isItemChecked(position);
		if(checked) {
			if(!selectedShareables.contains(object))
				selectedShareables.add(object);
		} else {
			if(selectedShareables.contains(object))
				selectedShareables.remove(object);
		}
		refreshAdapter();
	}

	@TextChange(R.id.user)
	public void user(TextView textView, CharSequence text) {
		String s=text.toString();
		// An empty filter shows the cancel-filter button as gone; any text makes it visible.
		recreateFilteredList(s);
		if(Utils.isNotEmpty(s))
			cancelFilterView.setVisibility(View.VISIBLE);
		else
			cancelFilterView.setVisibility(View.GONE);
	}

	private void recreateList() {
		String q=null;
		// With no field the filter stays null and the service is asked for the unfiltered list.
		if(userView!=null)
			q=userView.getText().toString();
		recreateFilteredList(q);
	}

	@Background
	public void recreateFilteredList(String filter) {
		shareables=shareablesService.getShareablesWithMostFrequentUsers(filter);
		refreshAdapter();
	}

	@Click(R.id.cancelFilter)
	public void cancelFilter() {
		trackClick("shareCancelFilter", null);
		// Clearing the text fires the text-change handler, which reloads the unfiltered list and
		// hides this button.
		userView.setText(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(Constants.SELECTED_SHAREABLES, selectedShareables);
	}

	@OptionsItem
	public void select() {
		trackClick("shareSelect", null);
		Intent result=new Intent();
		result.putExtra(Constants.SELECTED_SHAREABLES, selectedShareables);
		setResult(RESULT_OK, result);
		// cancel finishes the activity; the result set just before is what the caller receives.
		cancel();
	}
	
	@OptionsItem
	public void cancel() {
		trackClick("shareCancel", null);
		finish();
	}
	
	@Click(R.id.organize)
	public void organize() {
		trackClick("shareOrganize", null);
		Utils.startActivity(this, UsersActivity_.class);
	}
}
