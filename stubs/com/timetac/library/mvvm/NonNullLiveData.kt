// Stand-in for com.timetac.library.mvvm.NonNullLiveData (a private library, not on any registry),
// written from its callers: a LiveData that always holds a value, so `value` is never null.
package com.timetac.library.mvvm

import androidx.lifecycle.LiveData

open class NonNullLiveData<T : Any>(initialValue: T) : LiveData<T>(initialValue) {
    override fun getValue(): T = super.getValue()!!
}
