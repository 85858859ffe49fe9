/*
 * Inherits everything from ParentActivity and adds no behavior.
 */
package sytazo.whoscalling.ui;

public class GooglePlusActivity
    extends ParentActivity
{
}
