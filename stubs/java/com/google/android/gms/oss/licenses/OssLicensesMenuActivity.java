/*
 * Stand-in for Play services' open-source licences screen, which is not served. It shows the
 * app's own licence list (res/raw/open_source_libraries), as the template's licences screen does.
 */
package com.google.android.gms.oss.licenses;

import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;

public class OssLicensesMenuActivity extends OpenSourceLibrariesActivity {
}
