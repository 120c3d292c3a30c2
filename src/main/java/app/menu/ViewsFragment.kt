package app.menu

/**
 * The menu's list screens (snippets, avalanche reports, project lists) are list screens with view
 * modes.
 */
typealias ViewsFragment = ui.ListViewFragment
