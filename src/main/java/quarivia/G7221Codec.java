package quarivia;

public class G7221Codec
{
   int     isEncoder   = -1;
   e5      engine      = null;

   static int sessionCounter   = 0;
   
   int     handle   = 0;
   int     state    = 0;

   public G7221Codec(e5 aengine)
   {
      engine = aengine;
   }

   public synchronized boolean init(int isencoder, int bitrate, int samplerate)
   {
      try
      {
         // State 2 marks an init in progress or failed; encode, decode and destroy accept only
         // state 1.
         state = 2;

         // Holding engine.Xa makes concurrent init calls create the shared G7221 instance only
         // once; later calls reuse it.
         synchronized(engine.Xa)
         {
            if(engine.wK == null)
            {
               if(engine.kj >= 5)
               {
                  engine.int__6(5,"EVENT,G7221Codec create global instance");
               }

               engine.wK = new G7221(engine);
               if(engine.wK.init())
               {
                  if(engine.kj >= 5)
                  {
                     engine.int__6(5,"EVENT,G7221Codec global instance initialized " + e5.as(engine.wK.ginitok));
                  }
               }
               else
               {
                  if(engine.kj >= 5)
                  {
                     engine.int__6(5,"EVENT,G7221Codec global instance initialization failed " + e5.as(engine.wK.ginitok));
                  }
               }
            }
         }
         
         // A failed first initialization is remembered in ginitok, so every later init also fails
         // without retrying.
         if(engine.wK.ginitok != 1)
         {
            if(engine.kj >= 5)
            {
               engine.int__6(5,"EVENT,G7221Codec global instance init failed " + e5.as(engine.wK.ginitok));
            }
            
            return false;
         }


         // session handles cycle through 1..9
         sessionCounter++;
         // The counter is static and shared by all instances, so at most nine handles are in use
         // before they repeat; a tenth live codec reuses handle 1. The increment is not guarded by
         // a class-wide lock, because the method lock is per instance.
         if(sessionCounter >= 10)
         {
            sessionCounter = 1;
         }

         handle = sessionCounter;

         if(engine.kj >= 5)
         {
            engine.int__6(5,"EVENT,G7221Codec init: isencoder: " + e5.as(isencoder) +
                                                 ", bitrate: " + e5.as(bitrate) +
                                                 ", samplerate: " + e5.as(samplerate));
         }

         if(engine.wK.G7221Init(handle,isencoder,bitrate,samplerate) > 0)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"EVENT,G7221Codec initialized ok. isencoder: " + e5.as(isencoder) +
                                                              ", bitrate: " + e5.as(bitrate) +
                                                              ", samplerate: " + e5.as(samplerate));
            }

            // The mode is recorded only on success, so a codec that fails init keeps -1 and
            // rejects both encode and decode.
            isEncoder = isencoder;
            state = 1;
            return true;
         }
         else
         {
            engine.int__6(2,"ERROR,G7221Codec init failed");
         }
      }
      catch(Throwable e)
      {
         engine.a(3,"G7221Codec",e);
      }

      return false;
   }


   public synchronized boolean destroy()
   {
      try
      {
         if(state != 1)
         {
            return false;
         }

         // State is cleared before the native destroy, so a failed destroy is not retried and the
         // handle is never freed twice.
         state = 0;

         if(engine.wK.ginitok != 1)
         {
            return false;
         }

         if(engine.wK.G7221Destroy(handle) <= 0)
         {
            return false;
         }
         else
         {
            return true;
         }
      }
      catch(Throwable e)
      {
      }

      return false;
   }

   /**
    * Not synchronized, so it can run while another thread is in init or destroy on the same
    * instance.
    */
   public int encode(byte[] pcmBytes,int pcmlen,byte[] ad)
   {
      try
      {
         if(state != 1)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,G7221 using unitialized codec on encode");
            }
            
            return 0;
         }

         // Any value below 1 counts as a decoder here, while decode rejects only exactly 1; a
         // value such as 2 passes both checks.
         if(isEncoder < 1)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,G7221 using encoder on decoder codec");
            }
            
            return 0;
         }

         // 320 bytes is the smallest accepted input; anything shorter or above 9000 is refused
         // before the native call.
         if(pcmlen < 320 || pcmlen > 9000)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,invalid pcm to G7221 packet length " + e5.as(pcmlen));
            }
            
            return 0;
         }

         int enclen = engine.wK.G7221Encode(handle,pcmBytes,pcmlen,ad);

         // An encoded result under 32 or over 9000 bytes is treated as failure and reported as 0,
         // so callers cannot tell it from an init or mode error.
         if(enclen < 32 || enclen > 9000)
         {
            if(ad != null)
            {
               if(engine.kj >= 3)
               {
                  engine.int__6(3,"ERROR,invalid pcm to G7221 packet length2 " + e5.as(enclen) + " " + e5.as(ad.length));
               }
            }
            else
            {
               if(engine.kj >= 3)
               {
                  engine.int__6(3,"ERROR,invalid pcm to G7221 packet length2 " + e5.as(enclen));
               }
            }
            
            return 0;
         }

         return enclen;
      }
      catch(Throwable e)
      {
         engine.a(3,"g7221encode",e);
         return 0;
      }
   }

   public int decode(byte[] packetin,int packetinlen,byte[] pcmBytes)
   {
      try
      {
         if(state != 1)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,G7221 using unitialized codec on decode");
            }
            
            return 0;
         }

         if(isEncoder == 1)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,G7221 using decoder on encoder codec");
            }
            
            return 0;
         }

         // Input packets are capped at 3000 bytes, lower than the 9000-byte cap on decoded PCM.
         if(packetinlen < 32 || packetinlen > 3000)
         {
            if(engine.kj >= 3)
            {
               engine.int__6(3,"ERROR,invalid G7221 to pcm packet length " + e5.as(packetinlen));
            }
            
            return 0;
         }

         int ulen = engine.wK.G7221Decode(handle,packetin,packetinlen,pcmBytes);

         if(ulen < 320 || ulen > 9000)
         {
            if(pcmBytes != null)
            {
               if(engine.kj >= 3)
               {
                  engine.int__6(3,"ERROR,invalid G7221 to pcm packet length 2 " +  e5.as(ulen) + " " + e5.as(pcmBytes.length));
               }
            }
            else
            {
               if(engine.kj >= 3)
               {
                  engine.int__6(3,"ERROR,invalid G7221 to pcm packet length 2 " +  e5.as(ulen));
               }
            }
            
            return 0;
         }

         return ulen;
      }
      catch(Throwable e)
      {
         engine.a(3,"g7221decode",e);
         return 0;
      }
   }
}
