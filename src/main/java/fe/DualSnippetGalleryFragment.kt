package fe

/**
 * The gallery of two lists under one header, as My Page names it.
 */
typealias DualSnippetGalleryFragment = SnippetGalleryFragment
