package impl;

import api.AdReportHostApi;

/** The report host API. */
public class AdReportHostApiImpl implements AdReportHostApi {
}
