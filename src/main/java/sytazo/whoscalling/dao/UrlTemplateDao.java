/*
 * Gives UrlTemplate entities the generic lookups and writes of OrmLiteDao as a singleton bean.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.UrlTemplate;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UrlTemplateDao extends OrmLiteDao<UrlTemplate> {
    protected UrlTemplateDao(Context context) {
        super(UrlTemplate.class, context);
    }
}
