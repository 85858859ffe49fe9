/*
 * Shows a dialog listing existing groups plus a trailing "new group" entry, and reports the user's
 * choice to a listener. The groups come from the group DAO, filtered to those whose "type" is less
 * than Group.TYPE_ALL. A tap on a real group passes that Group to the listener, and a tap on the
 * trailing entry passes null. The listener is the target fragment set by show, or the hosting
 * activity when no target fragment is set.
 */
package sytazo.whoscalling.ui;

import sytazo.whoscalling.R;
import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.dao.OrmLiteDao;
import sytazo.whoscalling.model.Group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

public class SelectGroupDialog extends SimpleDialogFragment {
	
	public static String TAG=SelectGroupDialog.class.getSimpleName();
	
	interface SelectGroupListener {
		void groupSelected(Group group);
	}
	
	public static void show(FragmentActivity activity, Fragment fragment) {
		SelectGroupDialog shareTasksDialog=new SelectGroupDialog();
		shareTasksDialog.setTargetFragment(fragment, 0);
		shareTasksDialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		final List<Group> groups=DaoHelper.getInstance(getActivity()).getGroupDao().findByPrpertyCompare(OrmLiteDao.LT, "type", Group.TYPE_ALL);
		// Count taken before the placeholder is appended, so a position equal to this count means
		// the "new group" row.
		final int size = groups.size();
		// An unsaved placeholder shown only as a row label; it is never passed to the listener.
		final Group newGroup=new Group();
		newGroup.setName(getString(R.string.new_group_));
		groups.add(newGroup);
		builder.setTitle(R.string.move_to);
		// ArrayAdapter labels each row with the item's toString.
		ListAdapter arrayAdapter=new ArrayAdapter<Group>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, groups);
		builder.setItems(arrayAdapter, android.R.layout.simple_list_item_1, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectGroupListener dialogListener=getSelectGroupListener();
				if(dialogListener!=null) {
					if(position==size)
						dialogListener.groupSelected(null);
					else if(!groups.isEmpty()) {
						Group group=groups.get(position);
						dialogListener.groupSelected(group);
					}
				}
				// The dialog closes on every tap, even when no listener is found.
				dismiss();
			}
		});
		return builder;
	}
	
	public SelectGroupListener getSelectGroupListener() {
		// A target fragment that does not implement the listener yields null; the activity is only
		// checked when there is no target fragment.
		Fragment targetFragment=getTargetFragment();
		if(targetFragment!=null) {
			if(targetFragment instanceof SelectGroupListener)
				return (SelectGroupListener)targetFragment;
		}
		else if(getActivity() instanceof SelectGroupListener) {
			return (SelectGroupListener)getActivity();
		}
		return null;
	}
}
