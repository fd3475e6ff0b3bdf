package com.quanorio.hero.fragment;

/**
 * The in-transit-to-hub trip list. It loads the same request into the same layout and JobsAdapter
 * as its siblings InTransitToDeliveryFragment and InHubFragment, so it only inherits.
 */
public class InTransitToHubFragment extends InTransitToDeliveryFragment {

    public static InTransitToHubFragment newInstance() {
        return new InTransitToHubFragment();
    }
}
