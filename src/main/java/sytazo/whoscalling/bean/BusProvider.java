/*
 * Otto event bus, exposed as one shared singleton bean for the whole app.
 */
package sytazo.whoscalling.bean;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class BusProvider extends Bus {
}
