// Stand-in for the ERP host's API (org.compiere.util.Trx): not the host's code. The plug-in
// only names the type (it passes (Trx)null), so the stand-in has no members.
package org.compiere.util;

/** Database transaction of the host; used here only as a type. */
public class Trx
{
}
