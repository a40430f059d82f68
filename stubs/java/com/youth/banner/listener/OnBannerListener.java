// Stand-in for the youth Banner library's OnBannerListener (com.youth.banner): the library is
// not served by the registry.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
