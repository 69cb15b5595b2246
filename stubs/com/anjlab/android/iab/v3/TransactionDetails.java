// Stand-in for the in-app billing library's purchase details (a billing service, not rebuilt).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
