/*
 * One biomarker test result, with its date and value kept as strings.
 */
package com.jalrera.kiss.view10.util

data class BiomarkerTest(val date: String, val biomarkerName: String, val biomarkerValueString: String)
