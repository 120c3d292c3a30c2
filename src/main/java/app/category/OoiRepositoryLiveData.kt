package app.category

/**
 * The live data that edits one object ([OoiEditViewModel]) under the names the edit screens' view
 * models use for it.
 */
typealias OoiRepositoryLiveData<T> = OoiEditViewModel<T>

typealias RepositoryLiveData<T> = OoiEditViewModel<T>

typealias OoiEditRepository<T> = OoiEditViewModel<T>

typealias EditableOoiLiveData<T> = OoiEditViewModel<T>
