package impl;

import api.AdConfigHostApi;

/** The config host API. */
public class AdConfigHostApiImpl implements AdConfigHostApi {
}
