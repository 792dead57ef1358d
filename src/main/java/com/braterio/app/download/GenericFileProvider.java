/*
 * Lets app files be shared with other apps through FileProvider, adding no behaviour of its own.
 */
package com.braterio.app.download;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
