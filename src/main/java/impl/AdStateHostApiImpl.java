package impl;

import api.AdStateHostApi;

/** The state host API. */
public class AdStateHostApiImpl implements AdStateHostApi {
}
