package bd

/**
 * Hears a tap on a banner's button: the address it links to.
 */
interface BannerListener {
    fun onOpenUrl(url: String)
}
