package ui;

/** A fragment that handles the back button before its activity does. */
public interface BackHandler {

  /** @return true if the press was handled; false leaves it to the activity. */
  boolean onBackPressed();

}
