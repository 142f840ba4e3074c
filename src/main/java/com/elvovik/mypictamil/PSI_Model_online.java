package com.elvovik.mypictamil;

/**
 * The type of the entries of PSI_Video_List.arr_lst2.
 */
public class PSI_Model_online {
}
