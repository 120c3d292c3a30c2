package overlay

import com.zendelix.showcase.framework.ModuleFragment

/**
 * A screen laid over the map (the map stays visible around it). It is shown under its class
 * name, so that map screens can tell whether one is shown and hide their own banners meanwhile.
 */
open class MapOverlayFragment : ModuleFragment()
