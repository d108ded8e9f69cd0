// Stand-in for com.timetac.library.mvvm.NonNullMutableLiveData (a private library, not on any
// registry), written from its callers: a NonNullLiveData with public setValue/postValue.
package com.timetac.library.mvvm

open class NonNullMutableLiveData<T : Any>(initialValue: T) : NonNullLiveData<T>(initialValue) {
    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
