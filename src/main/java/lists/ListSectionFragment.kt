package lists

import fe.CarouselFragment

/**
 * A titled section of a screen around one list: a [CarouselFragment] with the section's title,
 * which can hide itself while its list is empty.
 */
class ListSectionFragment : CarouselFragment() {

    class Builder internal constructor() {
        private var title: String? = null
        private var hideIfEmpty = false
        private var listBuilder: CarouselFragment.CarouselBuilder = CarouselFragment.builder()

        fun title(title: String?) = apply { this.title = title }
        fun hideIfEmpty(hide: Boolean) = apply { hideIfEmpty = hide }
        fun listBuilder(builder: CarouselFragment.CarouselBuilder) = apply { listBuilder = builder }

        fun build(): ListSectionFragment = ListSectionFragment().also {
            it.arguments = listBuilder.title(title).showHeader(true).hideIfEmpty(hideIfEmpty).createArguments()
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
