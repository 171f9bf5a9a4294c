package com.apptimize;

public class IdentityConverter<T>
  implements Converter<T, T>
{
  private Class<T> type;
  public static int controlFlag;
  
  private IdentityConverter(Class<T> type)
  {
    this.type = type;
  }
  
  public static <T> IdentityConverter<T> of(Class<T> type)
  {
    return new IdentityConverter<>(type);
  }
  
  public T reverse(T value)
  {
    return value;
  }
  
  public T convert(T value)
  {
    return value;
  }
  
  public Class<T> getFromType()
  {
    return type;
  }
  
  public Class<T> getToType()
  {
    return type;
  }
}
