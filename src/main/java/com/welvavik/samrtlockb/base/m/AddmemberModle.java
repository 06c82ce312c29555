/*
 * Builds an ApiService from the shared Retrofit factory for the add-member screen; this model
 * declares no request methods.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.v.AddmemberContract;

public class AddmemberModle implements AddmemberContract.Model {
    private ApiService service= RetrofitFactory.getINSTANCE().create(ApiService.class);
}
