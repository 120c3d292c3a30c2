package common

import com.zendelix.showcase.framework.BaseFragment

/**
 * A section of a page (a block among the page's modules) rather than a screen of its own: it has
 * no toolbar and may create no view at all when it has nothing to show.
 */
abstract class BaseSectionFragment : BaseFragment()
