package app.menu

/**
 * The menu's list screens (snippets, avalanche reports, project lists) are list screens with view
 * modes. A typealias gives no nested names: `ViewsFragment.ListViewMode` needs the class itself,
 * imported as `ui.ListViewFragment as ViewsFragment`.
 */
typealias ViewsFragment = ui.ListViewFragment
