/*
 * Builds and parses the byte frames of a three-phase SM3 hash exchange: init, update and final.
 * Each builder starts its frame with a 4-byte header whose last byte marks the phase (1, 2 or 4),
 * then a big-endian length counting the bytes after the first 8, then fixed 4-byte fields. The
 * update and final builders copy the caller's sm3Data bytes verbatim from offset 12. Each unpacker
 * treats a long response as success and returns the bytes after a fixed prefix; a short response
 * yields a printed error code and a null result.
 */
package com.dalverio.jce.provider.ecc;

public class ECSM3Pakg
{

// Big-endian 4-byte encoding
private static byte [] inttoByteArray( int intValue )
{
byte [] rv ;
if ( intValue <= Integer.MAX_VALUE )
{
// byteValue keeps only the low 8 bits of each quotient, so 300 gives {0,0,1,44}.
Integer byte0 = new Integer ( intValue ) ;
Integer byte1 = new Integer ( intValue / 256 ) ;
Integer byte2 = new Integer ( intValue / 256 / 256 ) ;
Integer byte3 = new Integer ( intValue / 256 / 256 / 256 ) ;

rv = new byte[4] ;
rv[0] = byte3.byteValue() ;
rv[1] = byte2.byteValue() ;
rv[2] = byte1.byteValue() ;
rv[3] = byte0.byteValue() ;
}
else { rv = (byte[])null ; }
return rv ;
}

// Little-endian 4-byte encoding
public static byte [] intToByteArrayCom( int intValue )
{
byte [] rv ;
if ( intValue <= Integer.MAX_VALUE )
{
Integer byte0 = new Integer ( intValue ) ;
Integer byte1 = new Integer ( intValue / 256 ) ;
Integer byte2 = new Integer ( intValue / 256 / 256 ) ;
Integer byte3 = new Integer ( intValue / 256 / 256 / 256 ) ;

rv = new byte[4] ;
// Same quotients as the big-endian helper in reverse order, so 6 gives {6,0,0,0}.
rv[0] = byte0.byteValue() ;
rv[1] = byte1.byteValue() ;
rv[2] = byte2.byteValue() ;
rv[3] = byte3.byteValue() ;
}
else { rv = (byte[])null ; }
return rv ;
}

private static int Bytetoint( byte [] lenBytes )
{
    int rv = 0 ;
    int i = 0 ;
    int len = lenBytes.length ;
    for ( i = 0 ; i < len ; i ++ )
    {
        // Adding 256 and taking the remainder turns a signed byte into 0..255, so {0,0,1,44} gives
        // 300.
        rv = ( rv * 256 ) + ((lenBytes[i] + 256) % 256) ;
    }
    return rv ;
}


public byte [] Sm3_Init_Pkg( byte [] pubKey,int curveNum)
{

// Init layout: header, length 32+key, key number 0, flag length 4, flag 6 little-endian, id length
// 4, id, key length (always written as 260), key from offset 32, curve length 4, curve
// little-endian. A 64-byte key gives a 104-byte frame with length 96.
byte [] pOutData1 = new byte[40+pubKey.length] ;
byte [] header = new byte[]{0,0,0x76,1} ;
byte [] dataLen = inttoByteArray( 32 + pubKey.length ) ;
byte [] KeyNumber = inttoByteArray( 0 ) ;
byte [] FlagLen = inttoByteArray( 4 ) ;
byte [] Flag = intToByteArrayCom( 6 ) ;
byte [] IdLen = inttoByteArray( 4 ) ;
byte [] Id = new byte[]{ 0,0,0,0 } ;
byte [] pubKeyLen = inttoByteArray( 260 ) ;
byte [] curveNumLen = inttoByteArray( 4 );
byte [] curve = intToByteArrayCom( curveNum );

// Each field ends at its fixed offset, because the start is that offset minus the field's length.
System.arraycopy( header , 0 , pOutData1 , 4 - header.length , header.length ) ;
System.arraycopy( dataLen , 0 , pOutData1 , 8 - dataLen.length , dataLen.length ) ;
System.arraycopy( KeyNumber , 0 , pOutData1 , 12 - KeyNumber.length , KeyNumber.length ) ;
System.arraycopy( FlagLen , 0 , pOutData1 , 16 - FlagLen.length , FlagLen.length ) ;
System.arraycopy( Flag , 0 , pOutData1 , 20 - Flag.length , Flag.length ) ;
System.arraycopy( IdLen , 0 , pOutData1 , 24 - IdLen.length , IdLen.length ) ;
System.arraycopy( Id , 0 , pOutData1 , 28 - Flag.length , Id.length ) ;
System.arraycopy( pubKeyLen , 0 , pOutData1 , 32 - pubKeyLen.length , pubKeyLen.length ) ;
System.arraycopy( pubKey , 0, pOutData1, 32, pubKey.length ) ;
System.arraycopy( curveNumLen, 0, pOutData1, 36+pubKey.length-curveNumLen.length, curveNumLen.length ) ;
System.arraycopy( curve, 0, pOutData1, 40+pubKey.length-curve.length, curve.length ) ;


return pOutData1 ;

}

public byte[] Sm3_init_UnPkg( byte[] inputData ){

byte [] sm3Data = (byte[])null ;
int i = 0 ;
int errCode=0;
try
{
    // A response of more than 8 bytes is success, and its payload is everything after byte 8.
    if ( inputData.length > 0x08 )
    {
        sm3Data = new byte[inputData.length - 8] ;
        for ( i = 8 ; i < inputData.length ; i ++ )
        {
            sm3Data[i-8] = inputData[i] ;
        }
        return sm3Data ;
    }
    else
    {
        // Short response: bytes 4..7 carry the error code
        sm3Data = new byte[4] ;
        for ( int m = 0 ; m < 0x04 ; m ++ )
        {
            sm3Data[m] = inputData[0x04+m] ;
        }
        errCode = Bytetoint(sm3Data) ;
        // The catch below prints this message to standard error and the method returns null, so
        // the caller never sees the numeric code.
        throw new NullPointerException( "SM3 Init error code is:" + errCode ) ;
    }
}
catch( NullPointerException e )
{
    System.err.println(e);
    sm3Data = (byte[])null ;
}
return sm3Data ;

}

public byte[] Sm3_Updata_Pkg( byte[] inputData ,byte[] sm3Data){

// Update layout: header, length 8 plus both array lengths, key number 0, sm3Data from offset 12,
// input length big-endian, then the input. A 32-byte sm3Data and 10-byte input give a 58-byte
// frame with length 50.
byte [] pOutData1 = new byte[16+sm3Data.length+inputData.length] ;
byte [] header = new byte[]{0,0,0x76,2} ;
byte [] dataLen = inttoByteArray( 8 + sm3Data.length+inputData.length ) ;
byte [] KeyNumber = inttoByteArray( 0 ) ;
byte [] inputDataLen = inttoByteArray( inputData.length) ;

System.arraycopy( header , 0 , pOutData1 , 4 - header.length , header.length ) ;
System.arraycopy( dataLen , 0 , pOutData1 , 8 - dataLen.length , dataLen.length ) ;
System.arraycopy( KeyNumber , 0 , pOutData1 , 12 - KeyNumber.length , KeyNumber.length ) ;
System.arraycopy( sm3Data , 0, pOutData1, 12, sm3Data.length ) ;
System.arraycopy( inputDataLen, 0, pOutData1, 16+sm3Data.length-inputDataLen.length, inputDataLen.length ) ;
System.arraycopy( inputData, 0, pOutData1, 16+sm3Data.length, inputData.length ) ;


return pOutData1 ;

}
public byte[] Sm3_Updata_UnPkg(byte[] inputData){
return null;
}
public byte[] Sm3_Final_Pkg(byte[] sm3Data){


// Final layout: header, length 4 plus the sm3Data length, key-number field 32, sm3Data from offset
// 12. A 32-byte sm3Data gives a 44-byte frame.
byte [] pOutData1 = new byte[12+sm3Data.length] ;
byte [] header = new byte[]{0,0,0x76,4} ;
byte [] dataLen = inttoByteArray( 4 + sm3Data.length ) ;
byte [] KeyNumber = inttoByteArray( 32 ) ;


System.arraycopy( header , 0 , pOutData1 , 4 - header.length , header.length ) ;
System.arraycopy( dataLen , 0 , pOutData1 , 8 - dataLen.length , dataLen.length ) ;
System.arraycopy( KeyNumber , 0 , pOutData1 , 12 - KeyNumber.length , KeyNumber.length ) ;
System.arraycopy( sm3Data , 0, pOutData1, 12, sm3Data.length ) ;


return pOutData1 ;

}

public byte[] Sm3_Final_UnPkg(byte[] inputData){

byte [] sm3Data = (byte[])null ;
int i = 0 ;
int errCode=0;
try
{
    // Here the success prefix is 12 bytes, so only a response longer than 12 bytes yields data.
    if ( inputData.length > 12 )
    {
        sm3Data = new byte[inputData.length - 12] ;
        for ( i = 12 ; i < inputData.length ; i ++ )
        {
            sm3Data[i-12] = inputData[i] ;
        }
        return sm3Data ;
    }
    else
    {
        // Short response: bytes 4..7 carry the error code
        sm3Data = new byte[4] ;
        for ( int m = 0 ; m < 0x04 ; m ++ )
        {
            sm3Data[m] = inputData[0x04+m] ;
        }
        errCode = Bytetoint(sm3Data) ;
        // As in the init unpacker, this is caught below, printed, and null is returned.
        throw new NullPointerException( "SM3 Final error code is:" + errCode ) ;
    }
}
catch( NullPointerException e )
{
    System.err.println(e);
    sm3Data = (byte[])null ;
}
return sm3Data ;

}


}
