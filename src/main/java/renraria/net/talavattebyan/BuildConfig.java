package renraria.net.talavattebyan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
