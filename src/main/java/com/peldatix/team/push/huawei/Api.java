/*
 * Holds the server endpoints the app calls; each action URL is the base url plus module and action
 * query parameters.
 */
package com.peldatix.team.push.huawei;

public class Api {
  public static  String update_app = "https://svr.company.example/appupdate.php?a=version&app=team";
  public static  String url = "https://main.company.example/background/index.php?p=android&v=1.9.7";
  /**
   * The concatenation runs once at class initialisation, so reassigning url later leaves these
   * strings unchanged.
   */
  public static  String getcontractdetail = url + "&m=main&a=getcontractdetail";
  public static  String checkcontract = url + "&m=main&a=checkcontract";
  public static  String checkreimbur = url + "&m=main&a=checkreimbur";
  public static  String sethzzreg = url + "&m=message&a=sethzzreg";
    public static  String set_team_sendware = url + "&m=hzz&a=set_team_sendware";
    public static  String set_send_aftersale = url + "&m=hzz&a=set_send_aftersale";
}
