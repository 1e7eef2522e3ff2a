package app.syrara;

import com.jrummyapps.syrara.SyraRa;

import presenter.Presenter;

/**
 * Adds nothing; all behaviour comes from Presenter typed on SyraRa.
 */
public class SyraRaActivity extends Presenter<SyraRa> {
}
