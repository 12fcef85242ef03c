/*
 * Lets a row report that its item's tick flag was just flipped.
 */
package com.uc.vmlite.ui.ugc.download.source;

interface SourceSelectListener
{
    void onSourceChanged(SourceItem item);
}
