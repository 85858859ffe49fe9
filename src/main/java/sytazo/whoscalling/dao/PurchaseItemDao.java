/*
 * Gives PurchaseItem entities the generic lookups and writes of OrmLiteDao as a singleton bean.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.PurchaseItem;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class PurchaseItemDao extends OrmLiteDao<PurchaseItem> {
    protected PurchaseItemDao(Context context) {
        super(PurchaseItem.class, context);
    }
}
