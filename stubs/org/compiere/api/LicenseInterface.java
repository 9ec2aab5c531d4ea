// Stand-in for the ERP host's API (org.compiere.api.LicenseInterface): not the host's code,
// only the members the com.misafen.client plug-in calls, so that the plug-in compiles and runs.
package org.compiere.api;

/** Licence check a plug-in hands to the host. */
public interface LicenseInterface
{
    int getUnitOne();

    int getUnitTwo();

    String getStatusOne();

    String getStatusTwo();
}
