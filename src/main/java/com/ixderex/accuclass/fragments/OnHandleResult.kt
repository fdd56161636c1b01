/*
 * Callback that receives the raw text of a scanned barcode.
 */
package com.ixderex.accuclass.fragments

interface OnHandleResult {
    fun onHandleResult(data: String)
}
