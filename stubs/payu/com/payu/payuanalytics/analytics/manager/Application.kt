// Stand-in for the payment maker's analytics library: hands out the running application.
package com.payu.payuanalytics.analytics.manager

import android.app.Application

fun getApplication(): Application =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
