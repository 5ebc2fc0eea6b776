/*
 * Declares no members of its own and only extends ProfileDrawerFragment.
 */
package app.ui;

public class BaseActivity2 extends ProfileDrawerFragment { }
