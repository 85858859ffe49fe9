/*
 * Gives NoteGroup rows only the generic operations inherited from OrmLiteDao, as a singleton bean.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.NoteGroup;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class NoteGroupDao  extends OrmLiteDao<NoteGroup> {
	
	protected NoteGroupDao(Context context) {
		super(NoteGroup.class, context);
	}
	
}
