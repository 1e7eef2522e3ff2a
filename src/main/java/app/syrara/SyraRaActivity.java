package app.syrara;

import com.jrummyapps.rootbrowser.SyraRa;

import presenter.Presenter;

/**
 * Adds nothing; all behaviour comes from Presenter typed on SyraRa.
 */
public class SyraRaActivity extends Presenter<SyraRa> {
}
