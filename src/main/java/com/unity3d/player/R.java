package com.unity3d.player;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int icon_64 = 0x7f080149;

    public static final int noti_banner = 0x7f08014a;

    private drawable() {
    }
  }

  public static final class id {
    public static final int toolbar = 0x7f09021c;

    private id() {
    }
  }

  public static final class layout {
    public static final int tools_bar_layout = 0x7f0c00ac;

    private layout() {
    }
  }

  public static final class xml {
    public static final int network_security_config_unity = 0x7f120002;

    private xml() {
    }
  }
}
